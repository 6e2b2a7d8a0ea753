package bitmap;

import android.graphics.PointF;

/**
 * Steps along a quadratic curve: interpolate fills a reused point buffer with points about
 * step pixels apart, ending at the curve's end point; the start point is left out, as the
 * previous curve already ended there.
 */
public class BitmapPool {
    private float step = 10;
    private PointF[] points = new PointF[0];
    private int count;

    public void setStep(float step) {
        this.step = Math.max(1, step);
    }

    /**
     * The length is taken from the control polygon, so a straight 100 px curve at step 10 gives
     * 10 points.
     */
    public void interpolate(PointF start, PointF control, PointF end) {
        float length = (float) (Math.hypot(control.x - start.x, control.y - start.y)
                + Math.hypot(end.x - control.x, end.y - control.y));
        count = Math.max(1, Math.round(length / step));
        if (points.length < count) {
            PointF[] grown = new PointF[count];
            System.arraycopy(points, 0, grown, 0, points.length);
            for (int i = points.length; i < count; i++) {
                grown[i] = new PointF();
            }
            points = grown;
        }
        for (int i = 1; i <= count; i++) {
            float t = (float) i / count;
            float u = 1 - t;
            points[i - 1].set(u * u * start.x + 2 * u * t * control.x + t * t * end.x,
                    u * u * start.y + 2 * u * t * control.y + t * t * end.y);
        }
    }

    public int getPointCount() {
        return count;
    }

    // The buffer may be longer than getPointCount; only that many entries are current.
    public PointF[] getPoints() {
        return points;
    }

    public void recycle() {
        points = new PointF[0];
        count = 0;
    }
}
