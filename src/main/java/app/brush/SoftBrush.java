/*
 * Softly links the current point to nearby points of the most recent strokes made with this brush
 * or with type 256. It draws a faint line for each point within a squared distance of 1000, about
 * 31.6 px. The line runs from a fifth of the way toward that point to nine tenths of the way, and
 * its alpha fades with distance. The overridden resetBounds only empties bounds, so each move's
 * dirty rect is built by expandDirtyRect alone.
 */
package app.brush;

import android.graphics.Canvas;

import stroke.Layer;
import stroke.Point;

import java.util.ArrayList;

/**
 * History-based soft stroke (type 263) drawn through {@link PathBrush}'s path helpers.
 */
public class SoftBrush extends PathBrush {


    public SoftBrush() {
        configure(1);
        historyLength = 15;
    }

    @Override
        protected void resetBounds(Canvas canvas,float x, float y) {
            bounds.setEmpty();
    }


    
    @Override
    protected void drawHistory(Canvas canvas, float x, float y) {

        // Scans historyLength+1 strokes ending at the newest, and stops at the first stroke of
        // another type.
        int idx = strokes.size() - 1;
        int startIdx = idx - historyLength;
        if(startIdx < 0){
            startIdx = 0;
        }

        // We loop backwards from the most recent strokes
        // (up to historyLength strokes back)
        for (int i = idx; i >= startIdx; i--) {
            Layer prevs = (Layer) strokes.get(i);
            if (prevs.getBrushType() != 263 && prevs.getBrushType() != 256) {
                break;
            }
            ArrayList<Point> points = prevs.points;
            
            for (int j = 0; j < points.size(); j++) {
                Point p = points.get(j);



                float xdiff = p.x - x;
                float ydiff = p.y - y;
                float distance = xdiff * xdiff + ydiff * ydiff;

                // Threshold for connection
                if (distance < 10.0F * 100) {

                    // Closer points draw a more opaque line.


                    int localAlpha = (int) ((1 - distance / (10.0F * 100)) * .4 * alpha);

                    // localAlpha is (1 - d²/1000) * 0.4 * alpha: with alpha 255, a point 10 px
                    // away gives 0.9 * 0.4 * 255, which truncates to 91.
                    paint.setAlpha(localAlpha);



                    float x2 = p.x+ -xdiff* 0.1F;
                    float y2 = p.y+ -ydiff* 0.1F;


                    tmpPath.reset();
                    tmpPath.moveTo(x+xdiff*0.2F, y+ydiff*0.2F);
                    tmpPath.lineTo(x2, y2);

                    canvas.drawPath(tmpPath, paint);

                    expandDirtyRect(tmpPath);

                }

            }
            
        }

        // Restores the brush alpha that the loop overwrote on the shared paint.
        paint.setAlpha(alpha);

    }



    @Override
    protected void configure(int type) {
        super.configure(type);
        this.type = 263;
    }
}
