package app.brush;

import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathDashPathEffect;

/**
 * Five-pointed stars stamped along the stroke, turned with it, two sizes apart.
 */
public class StarBrush extends LineBrush {

    private Path star = new Path();

    public StarBrush() {
        type = 265;
        pathStarted = true;
    }

    // The whole stroke is redrawn on each point, so its width stays as the stroke began.
    @Override
    public void onStrokeStart() {
    }

    @Override
    public void onFinish() {
        super.onFinish();
        star.reset();
        // Ten corners alternating between the outer radius (currentSize) and 40% of it.
        for (int i = 0; i < 10; i++) {
            double a = Math.PI * i / 5 - Math.PI / 2;
            float r = (i % 2 == 0) ? currentSize : currentSize * 0.4f;
            float x = (float) (r * Math.cos(a));
            float y = (float) (r * Math.sin(a));
            if (i == 0) star.moveTo(x, y);
            else star.lineTo(x, y);
        }
        star.close();
        paint.setStyle(Paint.Style.FILL);
        paint.setPathEffect(new PathDashPathEffect(star, currentSize * 2, 0, PathDashPathEffect.Style.ROTATE));
    }
}
