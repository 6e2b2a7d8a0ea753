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
     * a is the start, b the control point and c the end. The length is taken from the control
     * polygon, so a straight 100 px curve at step 10 gives 10 points.
     */
    public void interpolate(PointF a, PointF b, PointF c) {
        float length = (float) (Math.hypot(b.x - a.x, b.y - a.y) + Math.hypot(c.x - b.x, c.y - b.y));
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
            points[i - 1].set(u * u * a.x + 2 * u * t * b.x + t * t * c.x,
                    u * u * a.y + 2 * u * t * b.y + t * t * c.y);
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
