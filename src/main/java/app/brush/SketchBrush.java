/*
 * Drives a thin sketch-line paint whose width jitters at each stroke start. onFinish, called on
 * every stroke update and by setParamValues, writes black and alpha 160 back into the color and
 * alpha fields before applying them. The paint therefore ends up black at that alpha whatever
 * colour was stored.
 */
package app.brush;

import android.graphics.Color;
import android.graphics.Paint;

import java.util.Random;

public class SketchBrush extends Brush {
    private String brushName = "SketchBrush";
    private Random widthRandom = new Random();

    public SketchBrush(int flags) {
        configure(flags);
    }

    private void configure(int flags) {
        type = 64;
        setFlags(flags);
        maxSize = 7.0f;
        minSize = 0.5f;
        currentSize = 1.5f;
        color = Color.BLACK;
        pathStarted = false;
        alpha = 255;
        extraPass = 2;
        smoothing = false;
    }

    @Override
    public void onStrokeStart() {
        // alpha is 255 until the first onFinish sets it to 160.
        paint.setAlpha(alpha);
        jitterStrokeWidth(paint);
    }

    public void jitterStrokeWidth(Paint paint) {
        currentSize = jitter(currentSize);
        paint.setStrokeWidth(currentSize);
    }

    protected float jitter(float size) {
        // The offset is one of -0.8, -0.4, 0, 0.4 or 0.8 before clampSize.
        float newSize = (widthRandom.nextInt(5) - 2) * 0.4f + size;
        return clampSize(newSize);
    }

    public void refreshPaint() {
        onFinish();
    }

    @Override
    public float[] getParamValues() {
        // Size and colour, in the order setParamValues reads them.
        return new float[]{currentSize, (float) color};
    }

    @Override
    public void onStrokeUpdate() {
        applyJitter();
        if (usesPressure && config != null) {
            color = config.randomColor();
        }
        onFinish();
    }

    @Override
    public void onFinish() {
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        color = Color.BLACK;
        alpha = 160;
        paint.setColor(color);
        paint.setAlpha(alpha);
        paint.setStrokeWidth(currentSize);
    }

    @Override
    public void setParamValues(float[] paramValues) {
        currentSize = paramValues[0];
        color = (int) paramValues[1];
        refreshPaint();
    }
}
