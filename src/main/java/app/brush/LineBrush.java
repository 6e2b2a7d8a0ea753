/*
 * Draws plain round strokes whose width is the brush size. onFinish writes the size and color into
 * the paint, and the other update paths end by calling it. At stroke start, the width is nudged
 * randomly only when usesVelocity is set.
 */
package app.brush;

import android.graphics.Paint;

import java.util.Random;

public class LineBrush extends Brush {

    private Random widthRandom = new Random();

    private String brushName = "LineBrush";

    public LineBrush() {
        // A random spread in 0..255, chosen once per instance.
        spread = widthRandom.nextInt(256);
        maxSize = 25;
        minSize = 1;
        currentSize = 5;
        reversed = true;
        scale = 1.5f;
        locked = true;
        type = 81;
        setFlags(6);
        pathStarted = false;
        usesPressure = true;
        extraPass = 1;
    }

    private float jitter(float size, Random r) {
        // nextInt(5) - 2 is in -2..2, so the size moves by -1.2, -0.6, 0, 0.6 or 1.2 before
        // clamping.
        float result = (r.nextInt(5) - 2) * 0.6f + size;
        result = clampSize(result);
        return result;
    }

    @Override
    public void onStrokeStart() {
        applyRandomWidth(paint, widthRandom);
    }

    public void applyRandomWidth(Paint p, Random r) {
        if (usesVelocity) {
            currentSize = jitter(currentSize, r);
            onFinish();
        }
    }

    public void refresh() {
        onFinish();
    }

    @Override
    public float[] getParamValues() {
        return new float[]{currentSize};
    }

    @Override
    public void setParamValues(float[] paramValues) {
        // Expects at least one value, matching the single-entry array from getParamValues.
        currentSize = paramValues[0];
        refresh();
    }

    @Override
    public void onStrokeUpdate() {
        applyJitter();
        if (usesPressure && (config != null)) {
            color = config.getColor();
        }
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
    }
}
