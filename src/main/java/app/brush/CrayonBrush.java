package app.brush;

import android.graphics.DiscretePathEffect;
import android.graphics.Paint;

/**
 * A waxy line whose edges wander randomly, laid down segment by segment.
 */
public class CrayonBrush extends LineBrush {

    public CrayonBrush() {
        type = 144;
        maxSize = 20;
    }

    @Override
    public void onFinish() {
        super.onFinish();
        paint.setStrokeCap(Paint.Cap.BUTT);
        paint.setAlpha(220);
        // Short pieces pushed up to a quarter of the width sideways give the rough edge.
        paint.setPathEffect(new DiscretePathEffect(3, currentSize / 4 + 1));
    }
}
