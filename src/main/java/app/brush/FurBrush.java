/*
 * Draws fur by linking the current point to nearby points of recent strokes. For each point within
 * a squared distance of 2000, about 44.7 px, it may draw a segment; the chance falls linearly as
 * the squared distance grows. Because the offset is halved and applied both ways, each segment is
 * centred on the current point, aimed at that point and as long as the distance. Every segment
 * widens the shared dirty bounds.
 */
package app.brush;

import android.graphics.Canvas;

import stroke.Layer;
import stroke.Point;

import java.util.ArrayList;

/**
 * Draws short "fur" strokes around the current point towards nearby points of recent strokes.
 */
public class FurBrush extends PathBrush {

    private String displayName = "FurBrush";


    public FurBrush() {
        configure(1);
        historyLength = 15;
    }


    @Override
    protected void drawHistory(Canvas canvas, float x, float y) {
        int idx = strokes.size() - 1;
        int startIdx = idx - historyLength;
        if (startIdx < 0) {
            startIdx = 0;
        }
        
        // Scans from the newest stroke back through historyLength earlier ones, 16 strokes with
        // the default of 15, and stops at the first stroke of another type.
        for (int i = idx; i >= startIdx; i--) {
            Layer prev = (Layer) strokes.get(i);
            // Only continue chaining from fur or plain path strokes
            if (prev.getBrushType() != 257 && prev.getBrushType() != 256) {
                break;
            }
            ArrayList<Point> points = prev.points;

            for (int j = 0; j < points.size(); j++) {
                Point p = points.get(j);

                float xdiff = p.x - x;
                float ydiff = p.y - y;
                float distance = xdiff * xdiff + ydiff * ydiff;

                if (distance < 2000.0F) {


                    // A point 20 px away has squared distance 400, so it is drawn 80% of the time.
                    if (random.nextFloat() > distance / 2000.0F) {
                        xdiff *= 0.5;
                        ydiff *= 0.5;
                        tmpPath.reset();
                        tmpPath.moveTo(x + xdiff, y + ydiff);
                        tmpPath.lineTo(x - xdiff, y - ydiff);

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
        this.type = 257;
    }
}
