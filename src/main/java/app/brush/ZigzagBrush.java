package app.brush;

import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.Rect;

/**
 * A thin line that swings from side to side of the stroke, one size out and one size along.
 */
public class ZigzagBrush extends LineBrush {

    protected Path shaped = new Path();
    private PathMeasure measure = new PathMeasure();
    private float[] pos = new float[2];
    private float[] tan = new float[2];

    public ZigzagBrush() {
        type = 272;
        // The shape is rebuilt from the whole stroke, so it runs on without breaks.
        pathStarted = true;
    }

    /** Distance along the stroke between two corners. */
    protected float step() {
        return Math.max(2, currentSize);
    }

    /** Adds the corner at distance d, where the stroke is at (x, y) heading (tx, ty). */
    protected void addCorner(int i, float d, float x, float y, float tx, float ty) {
        float side = (i % 2 == 0) ? currentSize : -currentSize;
        shaped.lineTo(x - ty * side, y + tx * side);
    }

    @Override
    public Rect drawStroke(Canvas canvas, Path p) {
        measure.setPath(p, false);
        shaped.reset();
        float length = measure.getLength();
        int i = 0;
        for (float d = 0; d <= length; d += step(), i++) {
            measure.getPosTan(d, pos, tan);
            if (i == 0) shaped.moveTo(pos[0], pos[1]);
            addCorner(i, d, pos[0], pos[1], tan[0], tan[1]);
        }
        return super.drawStroke(canvas, shaped);
    }

    // The whole stroke is redrawn on each point, so its width stays as the stroke began.
    @Override
    public void onStrokeStart() {
    }

    @Override
    public void onFinish() {
        super.onFinish();
        paint.setStrokeWidth(Math.max(1, currentSize / 3));
    }
}
