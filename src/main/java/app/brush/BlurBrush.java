/*
 * Draws soft strokes by giving the paint a blur mask filter whose radius follows the brush size.
 * onStrokeUpdate and onFinish build the same paint settings; onStrokeUpdate also applies jitter
 * and, when pressure is used and a config exists, takes its color. drawStroke lets the parent draw
 * and then reports a padded dirty rectangle.
 */
package app.brush;

import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.MaskFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;

public class BlurBrush extends Brush {

    private MaskFilter blurFilter;

    public BlurBrush() {
        type = 80;
        setFlags(6);
        maxSize = 60;
        minSize = 4;
        currentSize = 20;
        pathStarted = true;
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
    public Rect drawStroke(Canvas tempCanvas, Path strokePath) {
        try {
            // Draws the path and its mirrored copies.
            super.drawStroke(tempCanvas, strokePath);
            // The padding covers the blur halo: at size 20 it is 5 + 10 = 15 pixels around the
            // path.
            setDirtyRectFromPathWidth(strokePath, 5 + (currentSize / 2));
            // Called only when symmetryMode is not 1, so the dirty area also covers the mirrored
            // copies.
            if (symmetryMode != 1) mirrorDirtyRect();
            return bounds;

        } catch (NullPointerException np) {
        } catch (Exception e) {
        } catch (Throwable e) {
        }
        // Reached only after drawing threw; every exception and Error is swallowed, so callers
        // must accept a null rect.
        return null;
    }

    @Override
    public void onStrokeUpdate() {
        applyJitter();
        if (usesPressure && (config != null)) {
            color = config.getColor();
        }

        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setColor(color);
        // At the minimum size 4, a sixth is below 1, so the width is held at 1 and the blur radius
        // is 2.
        paint.setStrokeWidth(Math.max(1, (currentSize / 6)));
        // The filter is rebuilt on each call because a BlurMaskFilter's radius is fixed when it is
        // created.
        blurFilter = new BlurMaskFilter(currentSize / 2, BlurMaskFilter.Blur.NORMAL);
        paint.setMaskFilter(blurFilter);
    }

    @Override
    public void onFinish() {
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setColor(color);
        paint.setStrokeWidth(Math.max(1, (currentSize / 6)));
        blurFilter = new BlurMaskFilter(currentSize / 2, BlurMaskFilter.Blur.NORMAL);
        paint.setMaskFilter(blurFilter);
    }
}
