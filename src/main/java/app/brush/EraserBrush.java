/*
 * Sets up a round stroke paint whose width is the brush size and whose transfer mode is SRC.
 * onStrokeUpdate simply calls onFinish, so live updates and the final pass configure the paint the
 * same way.
 */
package app.brush;

import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

public class EraserBrush extends Brush {

    private PorterDuffXfermode clearMode;
    private PorterDuffXfermode srcMode;

    public EraserBrush() {
        maxSize = 60;
        minSize = 1;
        currentSize = 5;
        reversed = false;
        type = 112;
        flags = 1;

        pathStarted = false;
        usesPressure = false;
        extraPass = 0;

        clearMode = new PorterDuffXfermode(PorterDuff.Mode.CLEAR);
        srcMode = new PorterDuffXfermode(PorterDuff.Mode.SRC);
        smoothing = false;

    }

    @Override
    public float[] getParamValues() {
        return null;
    }

    @Override
    public void setParamValues(float[] paramValues) {

    }

    @Override
    public void onStrokeUpdate() {
        onFinish();
    }

    @Override
    public void onFinish() {
        paint.setAntiAlias(true);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(currentSize);
        paint.setColor(color);
        // SRC writes the paint's color and alpha in place of the destination pixels instead of
        // blending over them.
        paint.setXfermode(srcMode);
    }
}
