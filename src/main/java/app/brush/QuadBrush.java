/*
 * Draws each segment as a closed quadrilateral from the shape's center to the current point,
 * offset sideways on both sides.
 */
package app.brush;

import android.graphics.Canvas;

public class QuadBrush extends ShapeBrush {


    public QuadBrush() {
        setSegments(1);
    }

    @Override
    protected void drawQuad(Canvas c, float x1, float y1) {
        path.reset();
        float dx = x1 - center.x;
        float dy = y1 - center.y;

        // stroke vector turned by 90 degrees gives the half-width offset
        float phi = (float) Math.PI / 2;
        float xA = (float) (Math.cos(phi) * dx - Math.sin(phi) * dy);
        float yA = (float) (Math.sin(phi) * dx + Math.cos(phi) * dy);

        // With center (0,0) and point (10,0), xA is about 0 and yA is 10. The corners are (0,-10),
        // (0,10), (10,10) and (10,-10), so the half-width equals the segment length.
        path.moveTo(center.x - xA, center.y - yA);
        path.lineTo(center.x + xA, center.y + yA);
        path.lineTo(x1 + xA, y1 + yA);
        path.lineTo(x1 - xA, y1 - yA);
        path.lineTo(center.x - xA, center.y - yA);
        path.close();

        c.drawPath(path, paint);
        setDirtyRectFromPath(path);
    }

    @Override
    protected void setSegments(int sides) {
        super.setSegments(sides);
        type = 261;
    }

}
