package app.brush;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.Rect;

import app.pattern.PatternManager;
import bitmap.BitmapPool;
import stroke.Point;

/**
 * Scatters sparkles of the type's spark style (PatternManager.sparkStyles) along the curve: the
 * style sets their size relative to the brush (scale), their scatter (radius) and the chance in
 * percent that a sparkle is drawn at each step (density).
 */
public class GlitterBrush extends Brush {
    private PointF pointA = new PointF();
    private PointF pointB = new PointF();
    private PointF pointC = new PointF();
    private Rect stampRect = new Rect();
    // Where the last sparkle went; the next one needs a sparkle's width of travel.
    private PointF lastStamp = new PointF(-1000, -1000);

    public GlitterBrush(int type, PatternManager patternManager) {
        this.type = type;
        colorSource = patternManager;
        maxSize = 24;
        minSize = 6;
        currentSize = 20;
        pathStarted = false;
        paint.setFilterBitmap(true);
        timestamp = System.currentTimeMillis();
    }

    @Override
    public Rect drawCurve(Canvas canvas, Point sp, Point cp, Point ep) {
        try {
            // buildPattern tints a square sparkle into a 100x100 buffer, so 100 px is the limit.
            int size = Math.min(100, Math.max(4, (int) (currentSize * colorSource.getStyleScale(type))));
            Bitmap sparkle = colorSource.buildPattern(type, size, color);
            int scatter = (int) (colorSource.getStyleRadius(type, size) * sizeFactor);
            int density = colorSource.getStyleDensity(type);
            if (curveStepper == null) {
                curveStepper = new BitmapPool();
            }
            pointA.set(sp.x, sp.y);
            pointB.set(cp.x, cp.y);
            pointC.set(ep.x, ep.y);
            curveStepper.setStep(size / 4);
            curveStepper.interpolate(pointA, pointB, pointC);
            int count = curveStepper.getPointCount();
            PointF[] points = curveStepper.getPoints();
            bounds.setEmpty();
            for (int i = 0; i < count; i++) {
                if (Math.hypot(points[i].x - lastStamp.x, points[i].y - lastStamp.y) < size) continue;
                lastStamp.set(points[i]);
                if (random.nextInt(100) >= density) continue;
                int x = (int) points[i].x - size / 2 + random.nextInt(2 * scatter + 1) - scatter;
                int y = (int) points[i].y - size / 2 + random.nextInt(2 * scatter + 1) - scatter;
                canvas.drawBitmap(sparkle, x, y, paint);
                if (symmetryMode != 1) {
                    for (int j = 0; j < symmetryMatrices.length; j++) {
                        canvas.save();
                        canvas.concat(symmetryMatrices[j]);
                        canvas.drawBitmap(sparkle, x, y, paint);
                        canvas.restore();
                    }
                }
                stampRect.set(x - 1, y - 1, x + sparkle.getWidth() + 1, y + sparkle.getHeight() + 1);
                bounds.union(stampRect);
            }
            if (symmetryMode != 1) {
                mirrorDirtyRect();
            }
            return bounds;
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }
        // A type without a spark style ends here with null, like the other stamp brushes.
        return null;
    }

    @Override
    public float[] getParamValues() {
        return null;
    }

    @Override
    public void setParamValues(float[] values) {
    }

    @Override
    public void onStrokeUpdate() {
        applyJitter();
        if (usesPressure && config != null) {
            color = config.getColor();
        }
        onFinish();
    }

    @Override
    public void onFinish() {
        // Reseeded with the fixed timestamp so a replay scatters the same way.
        random.setSeed(timestamp);
    }
}
