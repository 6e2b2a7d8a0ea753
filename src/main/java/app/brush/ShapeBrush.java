package app.brush;

import android.graphics.Canvas;
import android.graphics.Rect;

import stroke.Point;

/**
 * Draws one shape per move, from the previous point (center) to the new one, so faster moves
 * give larger shapes. Type 260 draws a regular polygon of segments sides.
 */
public class ShapeBrush extends PathBrush {
    protected int segments;
    protected Point center = new Point();

    public ShapeBrush() {
        setSegments(5);
        maxSize = 6.0f;
        minSize = 1.0f;
        currentSize = 2.0f;
    }

    protected void setSegments(int sides) {
        segments = sides;
        type = 260;
    }

    @Override
    public void startStroke(float x, float y) {
        super.startStroke(x, y);
        center.set(x, y);
    }

    @Override
    public Rect continueStroke(Canvas canvas, float x, float y) {
        drawQuad(mirrored(canvas), x, y);
        if (symmetryMode != 1) {
            mirrorDirtyRect();
        }
        center.set(x, y);
        return bounds;
    }

    // A regular polygon round center with one corner on (x1, y1).
    protected void drawQuad(Canvas c, float x1, float y1) {
        path.reset();
        double r = Math.hypot(x1 - center.x, y1 - center.y);
        double start = Math.atan2(y1 - center.y, x1 - center.x);
        for (int i = 0; i < segments; i++) {
            double a = start + 2 * Math.PI * i / segments;
            float px = center.x + (float) (r * Math.cos(a));
            float py = center.y + (float) (r * Math.sin(a));
            if (i == 0) {
                path.moveTo(px, py);
            } else {
                path.lineTo(px, py);
            }
        }
        path.close();
        c.drawPath(path, paint);
        setDirtyRectFromPath(path);
    }
}
