/*
 * Paints strokes with a sweep-gradient shader around a random center. Each update jitters the
 * size, refills the gradient colors and installs a new shader. The whole state packs into ten
 * floats for getParamValues and setParamValues.
 */
package app.brush;

import android.graphics.Paint;
import android.graphics.SweepGradient;

import java.util.Random;

public class SweepBrush extends RainbowBrush {
    private int sweepX;
    private int sweepY;
    private final int colorCount = 6;
    private int[] colors = new int[colorCount];

    public SweepBrush() {
        maxSize = 8;
        minSize = 8;
        type = 40;
        extraPass = 10;
    }

    @Override
    public void onStrokeStart() {
        currentSize = jitterSize(currentSize, random);
        paint.setStrokeWidth(currentSize);
    }

    @Override
    protected int pickColor(Random random) {
        // Ignores the Random and returns the config color, or red when there is no config.
        return ((config != null) ? config.getColor() : 0xFFFF0000);
    }

    @Override
    public void applyRandomStroke(Paint p, Random r) {
        currentSize = jitterSize(currentSize, r);
        randomizeColors(random);
        p.setStrokeWidth(currentSize);
        if (shader != null) {
            p.setShader(shader);
        }
    }

    @Override
    public void applyShaderPaint() {
        shader = new SweepGradient(sweepX, sweepY, colors, null);
        super.applyShaderPaint();
    }


    protected void randomizeColors(Random r) {
        for (int i = 0; i < colors.length - 1; i++) {
            colors[i] = pickColor(r);
        }

        // The last stop repeats the first, so the gradient meets itself without a seam where the
        // sweep wraps around.
        colors[colors.length - 1] = colors[0];
        // The center is chosen in 0..399 horizontally and 0..799 vertically.
        sweepX = random.nextInt(400);
        sweepY = random.nextInt(800);
        shader = new SweepGradient(sweepX, sweepY, colors, null);
    }

    @Override
    public float[] getParamValues() {
        // The layout is size, color, center x, center y, then the six colors at indexes 4..9,
        // which fills exactly extraPass = 10 entries.
        float[] values = new float[extraPass];
        values[0] = currentSize;
        values[1] = color;
        values[2] = sweepX;
        values[3] = sweepY;
        for (int i = 0; i < colors.length; i++) {
            values[4 + i] = colors[i];
        }
        return values;
    }

    @Override
    public void onStrokeUpdate() {
        applyJitter();
        applyRandomStroke(paint, random);
    }

    @Override
    public void onFinish() {
        shader = new SweepGradient(sweepX, sweepY, colors, null);
        super.applyShaderPaint();
    }

    @Override
    public void setParamValues(float[] paramValues) {
        // Expects the ten-entry layout produced by getParamValues.
        currentSize = paramValues[0];
        color = (int) paramValues[1];
        sweepX = (int) paramValues[2];
        sweepY = (int) paramValues[3];
        for (int i = 0; i < colors.length; i++) {
            colors[i] = (int)paramValues[4 + i];
        }

        applyShaderPaint();
    }
}
