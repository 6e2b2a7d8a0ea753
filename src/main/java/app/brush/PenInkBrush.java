/*
 * Drives an ink-pen stroke paint whose width wanders randomly within a clamped range. Stroke start
 * and every stroke update jitter currentSize and push it, with the colour, into the paint through
 * onFinish. Updates also take a random colour from config when usesPressure is set and config
 * exists. setSize and setColor change only fields, while setParamValues refreshes the paint at
 * once.
 */
package app.brush;

import android.graphics.Color;
import android.graphics.Paint;

import java.util.Random;

public class PenInkBrush extends Brush {
    private Random widthRandom = new Random();
    private String brushName = "PenInkBrush";
    protected float sizeCeiling = 50f;

    public PenInkBrush() {
        // spread gets a value from 0 to 255 once per instance; widthRandom is usable here because
        // field initialisers run before the constructor body.
        spread = widthRandom.nextInt(0x100);
        maxSize = 15f;
        minSize = 1f;
        currentSize = 3.5f;
        scale = 1.5f;
        reversed = false;
        locked = true;
        color = Color.BLACK;
        type = 41;
        setFlags(6);
        pathStarted = false;
        usesPressure = true;
        extraPass = 1;
    }

    private float jitterSize(float size, Random random) {
        // nextInt(5) - 2 gives -2 to 2, so the offset is one of -1.2, -0.6, 0, 0.6 or 1.2; from
        // 1.5 a -1.2 step gives 0.3, which clampSize lifts to minSize 1.
        float newSize = (random.nextInt(5) - 2) * 0.6f + size;
        return clampSize(newSize);
    }

    @Override
    public void setSize(float maxSize) {
        // The argument becomes both the ceiling and the size, so setSize(0.5) leaves currentSize
        // at minSize 1.
        sizeCeiling = maxSize;
        currentSize = clampSize(maxSize);
    }

    @Override
    public void onStrokeStart() {
        randomizeWidth(paint, widthRandom);
    }

    public void randomizeWidth(Paint paint, Random random) {
        currentSize = jitterSize(currentSize, random);
        onFinish();
    }

    public void refreshPaint() {
        onFinish();
    }

    @Override
    public float[] getParamValues() {
        return new float[]{currentSize};
    }

    @Override
    protected float clampSize(float size) {
        // The ceiling is sizeCeiling, which is 50 unless setSize changes it, not maxSize. The floor
        // is applied last, so minSize wins when the ceiling is below it.
        float maxReached = Math.min(sizeCeiling, size);
        float minReached = Math.max(minSize, maxReached);
        return minReached;
    }

    @Override
    public void onStrokeUpdate() {
        applyJitter();
        if (usesPressure && config != null) {
            color = config.randomColor();
        }
        randomizeWidth(paint, widthRandom);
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

    @Override
    public void setParamValues(float[] paramValues) {
        // Reads only index 0, matching the one-element array from getParamValues.
        currentSize = paramValues[0];
        refreshPaint();
    }

    @Override
    public void setColor(int color) {
        // Only the field changes; the paint picks up the colour at the next onFinish.
        this.color = color;
    }
}
