package app.brush;

import android.graphics.DashPathEffect;

/**
 * A LineBrush drawn in dashes. The whole stroke is redrawn each time so the dashes run on evenly.
 */
public class DashBrush extends LineBrush {

    public DashBrush() {
        type = 96;
        pathStarted = true;
    }

    // The whole stroke is redrawn on each point, so its width stays as the stroke began.
    @Override
    public void onStrokeStart() {
    }

    @Override
    public void onFinish() {
        super.onFinish();
        // Dashes three sizes long with gaps of two, e.g. 15 on and 10 off at size 5.
        paint.setPathEffect(new DashPathEffect(new float[]{currentSize * 3, currentSize * 2}, 0));
    }
}
