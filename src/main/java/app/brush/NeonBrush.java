/*
 * Draws a glowing line: a wide, blurred glow stroke in the brush color, repeated copies times,
 * under a thin white core of the brush size. onStrokeUpdate derives the glow width and copy count
 * from the config, and onFinish then rebuilds both paints. drawStroke repeats the layered drawing
 * through each symmetry matrix and returns a dirty rect padded for the blur.
 */
package app.brush;

import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.MaskFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import app.photo.ColorPicker;

public class NeonBrush extends Brush {
    protected float glowWidth;
    protected Paint glowPaint;
    protected MaskFilter blurFilter;
    protected float blurRadius;


    private String brushName = "NeonBrush";

    @Override
    public float[] getParamValues() {
        float[] values = new float[2];
        values[0] = glowWidth;
        // Stored as a float; setParamValues truncates it back to an int.
        values[1] = copies;
        return values;
    }

    @Override
    public void setParamValues(float[] paramValues) {
        glowWidth = paramValues[0];
        copies = (int) paramValues[1];
        onFinish();
    }

    @Override
    public Rect drawStroke(Canvas tempCanvas, Path strokePath) {
        try {
            // Every glow pass is drawn before the core, so the white line stays on top.
            for (int i = 0; i < copies; i++) {
                tempCanvas.drawPath(strokePath, glowPaint);
            }
            tempCanvas.drawPath(strokePath, paint);
            // At size 5, blurRadius is 15, so the padding is 5 + 15 + 10 = 30 pixels.
            setDirtyRectFromPathWidth(strokePath, currentSize + blurRadius + 10);
            if (symmetryMode != 1) {
                for (int i = 0; i < symmetryMatrices.length; i++) {
                    // save and restore keep each matrix from compounding with the next.
                    tempCanvas.save();
                    tempCanvas.concat(symmetryMatrices[i]);
                    for (int j = 0; j < copies; j++) {
                        tempCanvas.drawPath(strokePath, glowPaint);
                    }
                    tempCanvas.drawPath(strokePath, paint);
                    tempCanvas.restore();
                }
                mirrorDirtyRect();
            }

            return bounds;

        } catch (NullPointerException np) {
        } catch (Exception e) {
        } catch (Throwable e) {
        }
        return null;
    }

    @Override
    public void onStrokeUpdate() {
        applyJitter();
        if (usesPressure && (config != null)) {
            color = config.getColor();
        }

        float width;
        if (config != null) {

            ColorPicker.ColorMode mode = config.getColorMode();
            switch (mode) {
                case BRIGHT_COLOR:
                default:
                    // Every color mode falls into this branch; size 5 gives 8 + 8 = 16.
                    width = 8 + (1.6f) * currentSize;
                    break;
            }
        } else {
            // Without a config, the glow is narrower: size 5 gives 4 + 7.5 = 11.5.
            width = 4 + (1.5f) * currentSize;
        }
        glowWidth = width;
        if (config != null) {
            ColorPicker.ColorMode mode = config.getColorMode();
            switch (mode) {
                case BRIGHT_COLOR:
                default:
                    // With a config, one glow pass replaces the constructor's default of 2.
                    copies = 1;
                    break;
            }
        }
        onFinish();
    }

    @Override
    public void onFinish() {
        glowPaint.setAntiAlias(true);
        glowPaint.setStyle(Paint.Style.STROKE);
        glowPaint.setStrokeCap(Paint.Cap.ROUND);
        glowPaint.setStrokeJoin(Paint.Join.ROUND);
        glowPaint.setColor(color);
        glowPaint.setStrokeWidth(glowWidth);
        // The blur radius is the size plus 10, so the halo spreads well beyond the core.
        blurRadius = currentSize + 10;
        blurFilter = new BlurMaskFilter(blurRadius, BlurMaskFilter.Blur.NORMAL);
        glowPaint.setMaskFilter(blurFilter);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        // The core is always white; only the glow carries the brush color.
        paint.setColor(0xFFFFFFFF);
        paint.setStrokeWidth(currentSize);
    }

    public NeonBrush() {
    }

    public NeonBrush(int flags) {
        type = 53;
        setFlags(flags);
        maxSize = 14;
        minSize = 1;
        currentSize = 5;
        copies = 2;
        glowPaint = new Paint();
        pathStarted = true;

        smoothing = false;
    }
}
