/*
 * Checks that BitmapPool samples a quadratic curve at a fixed step, leaving out the start point
 * and ending on the end point.
 */
package bitmap;

import static org.junit.Assert.assertEquals;

import android.graphics.PointF;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BitmapPoolTest {

    @Test
    public void stepsEvenlyAlongAStraightCurveToItsEnd() {
        BitmapPool pool = new BitmapPool();
        pool.setStep(10);
        // A straight curve 100 px long at step 10 gives 10 points, at x = 10, 20 and so on up to
        // 100.
        pool.interpolate(new PointF(0, 0), new PointF(50, 0), new PointF(100, 0));
        assertEquals(10, pool.getPointCount());
        PointF[] points = pool.getPoints();
        for (int i = 0; i < 10; i++) {
            // the start point belongs to the previous curve and is left out
            assertEquals(10 * (i + 1), points[i].x, 0.001);
            assertEquals(0, points[i].y, 0);
        }
    }

    @Test
    public void followsTheControlPointAndKeepsOnePointForTinyCurves() {
        BitmapPool pool = new BitmapPool();
        pool.setStep(5);
        pool.interpolate(new PointF(0, 0), new PointF(10, 10), new PointF(20, 0));
        int n = pool.getPointCount();
        // This arc from (0, 0) over (10, 10) to (20, 0) is about 23 px long, and the test expects
        // six points for it at step 5.
        assertEquals(6, n);
        PointF[] points = pool.getPoints();
        // the middle of the quadratic lies halfway to the control point
        assertEquals(10, points[n / 2 - 1].x, 0.001);
        assertEquals(5, points[n / 2 - 1].y, 0.001);
        assertEquals(20, points[n - 1].x, 0.001);

        pool.setStep(30);
        // A curve shorter than the step still yields one point, the end point.
        pool.interpolate(new PointF(3, 3), new PointF(3, 3), new PointF(4, 3));
        assertEquals(1, pool.getPointCount());
        assertEquals(4, pool.getPoints()[0].x, 0);
    }
}
