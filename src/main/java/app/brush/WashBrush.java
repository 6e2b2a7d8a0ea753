package app.brush;

import android.graphics.BlurMaskFilter;

/**
 * A broad, soft and translucent stroke. The whole stroke is redrawn each time, so it stays one
 * even wash instead of darkening where segments meet.
 */
public class WashBrush extends LineBrush {

    public WashBrush() {
        type = 259;
        maxSize = 30;
        pathStarted = true;
    }

    // The whole stroke is redrawn on each point, so its width stays as the stroke began.
    @Override
    public void onStrokeStart() {
    }

    @Override
    public void onFinish() {
        super.onFinish();
        paint.setStrokeWidth(currentSize * 2);
        paint.setAlpha(60);
        paint.setMaskFilter(new BlurMaskFilter(currentSize / 3 + 1, BlurMaskFilter.Blur.NORMAL));
    }
}
