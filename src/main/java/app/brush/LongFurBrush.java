package app.brush;

import android.graphics.Canvas;

import stroke.Layer;
import stroke.Point;

import java.util.ArrayList;

/**
 * History-driven long "fur" variant; segment endpoints are scaled by a per-point random factor.
 */
public class LongFurBrush extends PathBrush {

    private String displayName = "LongFurBrush";



    public LongFurBrush() {
        configure(1);
        historyLength = 15;
    }


    /**
     * This method draws a subtle "fuzzy" connection between the
     * new point and older points in the history.
     */
    @Override
    protected void drawHistory(Canvas canvas, float x, float y) {

        // The same window applies here: at most historyLength + 1 strokes, newest first.
        int idx = strokes.size()-1;
        int startIdx = idx - historyLength;
        if(startIdx<0){
            startIdx=0;
        }

        // We loop backwards from the most recent strokes
        // (up to historyLength strokes back)
        for (int i = idx; i >= startIdx; i--) {

            Layer prevs= (Layer) strokes.get(i);
            // Chaining continues only through long-fur (258) or plain path (256) strokes. The
            // first other type ends the scan.
            if (prevs.getBrushType() != 258 && prevs.getBrushType() != 256) {
                break;
            }
            ArrayList<Point> points = prevs.points;

            for (int j = 0; j < points.size(); j++) {

                // A jitter value is drawn for every point, even when nothing is drawn, so the
                // random sequence advances once per point.
                float jitter = random.nextFloat();

                Point p = points.get(j);

                float xdiff = p.x - x;
                float ydiff = p.y - y;
                float distance = xdiff * xdiff + ydiff * ydiff;




                // Threshold for connection
                int num = 200;
                // The threshold is 20 * 200 = 4000 squared, a radius of about 63 px.
                if (distance < 20.0F * num) {

                    // The "fuzz" intensity depends on distance.
                    // Closer points have a higher chance to draw a line.

                    if (random.nextFloat() > distance / (20.0F * num)) {// Threshold for random connection

                        // The start is the current point moved toward p by jitter, and the end is
                        // p moved back by jitter plus up to 1 px of noise. For example, with x=0,
                        // p.x=10 and jitter 0.25, the segment runs from 2.5 to about 7.5. A jitter
                        // of 0.5 makes it nearly collapse.
                        xdiff *= jitter;
                        ydiff *= jitter;

                        float x2 = (p.x -xdiff)+ random.nextFloat() ;
                        float y2 = (p.y -ydiff)+ random.nextFloat() ;


                        tmpPath.reset();
                        tmpPath.moveTo(x+xdiff, y+ydiff);
                        tmpPath.lineTo(x2, y2);

                        canvas.drawPath(tmpPath, paint);

                        expandDirtyRect(tmpPath);
                    }
                }
            }
        }

    }


    @Override
    protected void configure(int type) {
        super.configure(type);
        // This is set after super.configure, so it replaces the superclass type.
        this.type = 258;
    }
}
