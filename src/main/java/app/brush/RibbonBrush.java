/*
 * Draws a ribbon of 40 strands that chase the touch position with spring-like motion.
 * setTouchPoint records the position and recreates every strand there at rest, so it has to run
 * before draw, which reads the strands. Each draw moves every strand towards the new position,
 * strokes the segment each one travelled with the shared paint and grows bounds to cover it. It
 * returns null once all strands sit within 2 pixels of the target.
 */
package app.brush;

import android.graphics.Canvas;
import android.graphics.Rect;

public class RibbonBrush extends PathBrush {
    private String brushName = "Ribbon Brush";
    protected Strand[] points;

    public RibbonBrush() {
        configure(1);
        historyLength = 0;
        fixedLength = true;
    }

    @Override
    public void setTouchPoint(float x, float y) {
        touchPoint.x = x;
        touchPoint.y = y;
        initPoints(x, y);
    }

    @Override
    public Rect draw(Canvas canvas, float x, float y) {
        paint.setAlpha(alpha);
        // Emptying bounds first makes the returned rectangle cover only the segments drawn in this
        // call.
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
        if (allPointsNear(x, y)) {
            return null;
        }
        // Each point is pulled towards the touch position and damped by its elasticity.
        for (int i = 0; i < 40; i++) {
            // Resetting per strand makes each drawPath stroke just that strand's latest segment.
            this.strokePath.reset();
            this.strokePath.moveTo(this.points[i].posX, this.points[i].posY);
            // Velocity gains 10% of the gap, is damped, then moves the position. Example:
            // position 100, touch 0, velocity 0, elasticity 0.7 gives velocity 10, then 7, and
            // position 93.
            this.points[i].velocityX += (this.points[i].posX - x) * this.points[i].friction;
            this.points[i].velocityX *= this.points[i].elasticity;
            this.points[i].posX -= this.points[i].velocityX;
            this.points[i].velocityY += (this.points[i].posY - y) * this.points[i].friction;
            this.points[i].velocityY *= this.points[i].elasticity;
            this.points[i].posY -= this.points[i].velocityY;
            this.strokePath.lineTo(this.points[i].posX, this.points[i].posY);
            canvas.drawPath(this.strokePath, this.paint);
            expandDirtyRect(this.strokePath);
        }
        return bounds;
    }

    protected void initPoints(float x, float y) {
        this.points = new Strand[40];
        for (int i = 0; i < 40; i++) {
            this.points[i] = new Strand();
            this.points[i].velocityX = 0.0f;
            this.points[i].velocityY = 0.0f;
            this.points[i].posX = x;
            this.points[i].posY = y;
            this.points[i].friction = 0.1f;
            // Elasticity is random in [0.6, 0.8), so strands damp at different rates and fan out
            // into a ribbon instead of moving as one.
            this.points[i].elasticity = this.random.nextFloat() * 0.2f + 0.6f;
        }
    }

    protected boolean allPointsNear(float x, float y) {
        for (int i = 0; i < 40; i++) {
            // A strand more than 2 pixels off on either axis means motion remains; otherwise
            // drawRibbon returns null to signal nothing was drawn.
            if (Math.abs(this.points[i].posX - x) > 2.0f || Math.abs(this.points[i].posY - y) > 2.0f) {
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

    /**
     * Motion state of one strand: friction scales how much of the gap feeds velocity, and
     * elasticity damps it.
     */
    protected class Strand {
        float elasticity;
        float friction;
        float posX;
        float posY;
        float velocityX;
        float velocityY;

        public Strand() {
        }
    }
}
