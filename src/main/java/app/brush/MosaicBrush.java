package app.brush;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;

import app.pattern.PatternManager;
import bitmap.BitmapPool;
import stroke.Point;

/**
 * Fills the canvas grid cells the curve passes through with square tiles of the brush colour,
 * each at its own opacity, leaving a one pixel grout between them.
 */
public class MosaicBrush extends Brush {
    private PointF pointA = new PointF();
    private PointF pointB = new PointF();
    private PointF pointC = new PointF();
    private Rect tile = new Rect();

    public MosaicBrush(int type, PatternManager patternManager) {
        this.type = type;
        colorSource = patternManager;
        maxSize = 40;
        minSize = 6;
        currentSize = 16;
        pathStarted = false;
        paint.setStyle(Paint.Style.FILL);
        timestamp = System.currentTimeMillis();
    }

    @Override
    public Rect drawCurve(Canvas canvas, Point sp, Point cp, Point ep) {
        int cell = Math.max(4, (int) currentSize);
        if (curveStepper == null) {
            curveStepper = new BitmapPool();
        }
        pointA.set(sp.x, sp.y);
        pointB.set(cp.x, cp.y);
        pointC.set(ep.x, ep.y);
        curveStepper.setStep(cell / 2);
        curveStepper.interpolate(pointA, pointB, pointC);
        int count = curveStepper.getPointCount();
        PointF[] points = curveStepper.getPoints();
        bounds.setEmpty();
        for (int i = 0; i < count; i++) {
            int left = (int) Math.floor(points[i].x / cell) * cell;
            int top = (int) Math.floor(points[i].y / cell) * cell;
            // Steps inside the cell drawn last, in this call or the one before, are skipped.
            if (tile.left == left + 1 && tile.top == top + 1) continue;
            tile.set(left + 1, top + 1, left + cell - 1, top + cell - 1);
            paint.setColor(color);
            paint.setAlpha(120 + random.nextInt(136));
            canvas.drawRect(tile, paint);
            if (symmetryMode != 1) {
                for (int j = 0; j < symmetryMatrices.length; j++) {
                    canvas.save();
                    canvas.concat(symmetryMatrices[j]);
                    canvas.drawRect(tile, paint);
                    canvas.restore();
                }
            }
            bounds.union(tile);
        }
        if (symmetryMode != 1) {
            mirrorDirtyRect();
        }
        return bounds;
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
        // Reseeded with the fixed timestamp so a replay picks the same opacities.
        random.setSeed(timestamp);
    }
}
