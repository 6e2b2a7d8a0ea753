/*
 * Drives a stroke paint whose width wobbles within [minSize, sizeCeiling] and whose colour comes
 * from config's nextColor, falling back to red. Stroke start and each stroke update call
 * applyRandomStroke, which writes the new width and colour straight into the paint. onFinish and
 * applyShaderPaint reapply the paint settings, take alpha from the field only when useShader is
 * true and attach shader when one is set. getParamValues and setParamValues exchange size and
 * colour as a float pair.
 */
package app.brush;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.SweepGradient;

import java.util.Random;

public class RainbowBrush extends Brush {
    private String brushName = "RainbowBrush";
    protected float sizeCeiling = 50f;
    protected SweepGradient shader;
    protected boolean useShader;

    public RainbowBrush() {
        alpha = 255;
        maxSize = 30.0f;
        minSize = 4.0f;
        currentSize = 6.0f;
        scale = 2.0f;
        type = 39;
        // The stroke style is set only here; the later paint refreshes leave it as it is.
        paint.setAntiAlias(true);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(currentSize);
        usesPressure = true;
        extraPass = 2;
        smoothing = false;
        // Flags 6 makes the override copy maxSize into sizeCeiling, so the ceiling starts at 30
        // rather than the field's initial 50.
        setFlags(6);
        timestamp = System.currentTimeMillis();
    }

    @Override
    public void setSize(float maxSize) {
        // The argument becomes both the ceiling and the size, so setSize(2) gives currentSize 4,
        // the minSize floor.
        sizeCeiling = maxSize;
        currentSize = clampSize(maxSize);
    }

    @Override
    public void onStrokeStart() {
        applyRandomStroke(paint, random);
    }

    protected int pickColor(Random random) {
        return config != null ? config.nextColor() : Color.RED;
    }

    public void applyRandomStroke(Paint paint, Random random) {
        currentSize = jitterSize(currentSize, random);
        color = pickColor(this.random);
        paint.setAlpha(255);
        paint.setStrokeWidth(currentSize);
        paint.setColor(color);
    }

    protected float jitterSize(float size, Random random) {
        // The offset is one of -0.8, -0.4, 0, 0.4 or 0.8 before clamping to [minSize, sizeCeiling].
        float newSize = (random.nextInt(5) - 2) * 0.4f + size;
        return clampSize(newSize);
    }

    public void applyShaderPaint() {
        paint.setAntiAlias(true);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeWidth(currentSize);
        paint.setColor(color);
        paint.setAlpha(useShader ? alpha : 255);
        if (shader != null) {
            paint.setShader(shader);
        }
    }

    @Override
    public float[] getParamValues() {
        // The length comes from extraPass, which the constructor sets to 2, giving room for the
        // size and then the colour stored as a float, which setParamValues casts back to int.
        float[] values = new float[extraPass];
        values[0] = currentSize;
        values[1] = color;
        return values;
    }

    @Override
    protected float clampSize(float size) {
        // Applying the floor last means minSize wins when the ceiling is below it: ceiling 3 and
        // size 10 give 4.
        float maxReached = Math.min(sizeCeiling, size);
        float minReached = Math.max(minSize, maxReached);
        return minReached;
    }

    @Override
    public void onStrokeUpdate() {
        applyJitter();
        applyRandomStroke(paint, random);
    }

    @Override
    public void onFinish() {
        paint.setAntiAlias(true);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setAlpha(useShader ? alpha : 255);
        paint.setStrokeWidth(currentSize);
        paint.setColor(color);
        if (shader != null) {
            paint.setShader(shader);
        }
    }

    @Override
    public void setParamValues(float[] paramValues) {
        currentSize = paramValues[0];
        color = (int) paramValues[1];
        applyShaderPaint();
    }

    @Override
    public void setSizeRange(float minSize, float maxSize) {
        this.maxSize = maxSize;
        this.minSize = minSize;
        // clampSize reads sizeCeiling, so it must move with maxSize for the new range to take
        // effect.
        this.sizeCeiling = maxSize;
        currentSize = clampSize(currentSize);
    }

    @Override
    public void setFlags(int flags) {
        super.setFlags(flags);
        // Any other flag value leaves sizeCeiling unchanged.
        if (flags == 6) {
            sizeCeiling = maxSize;
        }
    }
}
