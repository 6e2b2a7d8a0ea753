/*
 * Configures a filled, round, anti-aliased paint with a red default color. The constructor and
 * onStrokeUpdate apply the same style, and onStrokeUpdate also copies the current color into the
 * paint.
 */
package app.brush;

import android.graphics.Paint;

public class DotBrush extends Brush {
    public DotBrush() {
        maxSize = 8;
        minSize = 1;
        currentSize = 5;
        paint.setAntiAlias(true);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStyle(Paint.Style.FILL);

        reversed = false;
        type = 50;

        pathStarted = true;
        color = 0xFFFF0000;
    }

    @Override
    public float[] getParamValues() {
        // There are no tunable parameters, so null is returned and setParamValues ignores its
        // input.
        return null;
    }

    @Override
    public void setParamValues(float[] paramValues) {

    }

    @Override
    public void onStrokeUpdate() {
        paint.setAntiAlias(true);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(color);
    }
}
