package app.brush;

import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathDashPathEffect;

/**
 * A flat nib held at 45 degrees, stamped every pixel without turning, so the line is broad in
 * one direction and thin in the other.
 */
public class CalligraphyBrush extends LineBrush {

    protected Path nib = new Path();
    private Matrix nibAngle = new Matrix();

    public CalligraphyBrush() {
        type = 268;
        maxSize = 20;
    }

    /** Builds a nib length x width at 45 degrees and stamps it every advance pixels. */
    protected void setNib(float length, float width, float advance) {
        nib.reset();
        nib.addRect(-length / 2, -width / 2, length / 2, width / 2, Path.Direction.CW);
        nibAngle.setRotate(-45);
        nib.transform(nibAngle);
        paint.setStyle(Paint.Style.FILL);
        paint.setPathEffect(new PathDashPathEffect(nib, advance, 0, PathDashPathEffect.Style.TRANSLATE));
    }

    @Override
    public void onFinish() {
        super.onFinish();
        setNib(currentSize * 1.2f, Math.max(1, currentSize / 6), 1);
    }
}
