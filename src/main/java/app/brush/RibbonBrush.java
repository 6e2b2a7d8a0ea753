package app.brush;

import android.graphics.Canvas;
import android.graphics.Rect;

public class RibbonBrush extends PathBrush {
    private String brushName = "Ribbon Brush";
    protected Point[] points;

    public RibbonBrush() {
        configure(1);
        historyLength = 0;
        fixedLength = true;
    }

    @Override
    public void setTouchPoint(float x, float y) {
        touchPoint.x = x;
        touchPoint.y = y;
        // Every touch restarts all 40 strands at rest on the touch point, so the points array
        // exists only after this has run.
        initPoints(x, y);
    }

    @Override
    public Rect draw(Canvas canvas, float x, float y) {
        paint.setAlpha(alpha);
        // This is cleared so the returned rectangle covers only this frame's segments.
        bounds.setEmpty();
        return drawRibbon(canvas, x, y);
    }

    @Override
    protected void configure(int flags) {
        super.configure(flags);
        type = 266;
        maxSize = 4.0f;
        minSize = 1.0f;
        currentSize = 1.0f;
    }

    protected Rect drawRibbon(Canvas canvas, float x, float y) {
        // Once every strand is within 2 px of the touch on both axes, nothing is drawn and null is
        // returned instead of bounds.
        if (allPointsNear(x, y)) {
            return null;
        }
        // Each point is pulled towards the touch position and damped by its elasticity.
        for (int i = 0; i < 40; i++) {
            this.strokePath.reset();
            this.strokePath.moveTo(this.points[i].targetX, this.points[i].targetY);
            Point point = this.points[i];
            // Velocity gains 10% of the gap, is damped, then moves the target. Example: target
            // 100, touch 0, velocity 0, elasticity 0.7 gives velocity 10, then 7, and target 93.
            point.x += (point.targetX - x) * this.points[i].friction;
            Point point2 = this.points[i];
            point2.x *= this.points[i].elasticity;
            Point point3 = this.points[i];
            point3.targetX -= this.points[i].x;
            Point point4 = this.points[i];
            point4.y += (point4.targetY - y) * this.points[i].friction;
            Point point5 = this.points[i];
            point5.y *= this.points[i].elasticity;
            Point point6 = this.points[i];
            point6.targetY -= this.points[i].y;
            // Each strand draws only the segment it moved this frame.
            this.strokePath.lineTo(this.points[i].targetX, this.points[i].targetY);
            canvas.drawPath(this.strokePath, this.paint);
            expandDirtyRect(this.strokePath);
        }
        return bounds;
    }

    protected void initPoints(float x, float y) {
        this.points = new Point[40];
        for (int i = 0; i < 40; i++) {
            this.points[i] = new Point();
            this.points[i].x = 0.0f;
            this.points[i].y = 0.0f;
            this.points[i].targetX = x;
            this.points[i].targetY = y;
            this.points[i].friction = 0.1f;
            // Elasticity is random per strand in [0.6, 0.8), so strands trail at different speeds.
            this.points[i].elasticity = this.random.nextFloat() * 0.2f + 0.6f;
        }
    }

    protected boolean allPointsNear(float x, float y) {
        for (int i = 0; i < 40; i++) {
            if (Math.abs(this.points[i].targetX - x) > 2.0f || Math.abs(this.points[i].targetY - y) > 2.0f) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onStrokeUpdate() {
        applyJitter();
        super.onStrokeUpdate();
    }

    protected class Point {
        float elasticity;
        float friction;
        float targetX;
        float targetY;
        float x;
        float y;

        public Point() {
        }
    }
}
