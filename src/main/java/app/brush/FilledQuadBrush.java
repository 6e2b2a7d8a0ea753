/*
 * Draws QuadBrush's quads filled rather than stroked, setting FILL again after each parent paint
 * update.
 */
package app.brush;

import android.graphics.Paint;

public class FilledQuadBrush extends QuadBrush {

    public FilledQuadBrush() {
        setSegments(1);
    }

    @Override
    protected void setSegments(int sides) {
        super.setSegments(sides);
        // This runs after the parent call, so 269 replaces the type QuadBrush assigns.
        type = 269;
    }

    @Override
    public void onStrokeUpdate() {
        super.onStrokeUpdate();
        paint.setStyle(Paint.Style.FILL);
    }

    @Override
    public void onFinish() {
        super.onFinish();
        paint.setStyle(Paint.Style.FILL);
    }

}
