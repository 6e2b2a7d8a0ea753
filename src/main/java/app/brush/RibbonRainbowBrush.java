/*
 * Draws the same 40-strand ribbon motion as the parent but strokes each strand with its own paint.
 * Every setTouchPoint first recreates the strands through the parent, then builds 40 new paints,
 * each with a random colour from config and the current alpha, so every touch gives a fresh set of
 * colours.
 */
package app.brush;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import app.photo.ColorPicker;

public class RibbonRainbowBrush extends RibbonBrush {
    private String brushName2 = "Ribbon Rainbow Brush";
    protected Paint[] paints;

    public RibbonRainbowBrush() {
        configure(1);
        historyLength = 0;
        fixedLength = true;
    }

    private void initPaint(Paint paint) {
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeWidth(1.0f);
        // The first paint built without a config creates one, and the remaining paints reuse it.
        if (config == null) {
            config = new ColorPicker(30, ColorPicker.ColorMode.DARK_COLOR);
        }
        paint.setColor(config.randomColor());
        // Alpha is captured when the paints are built, so later alpha changes apply only at the
        // next touch. It follows setColor, which replaces the paint's alpha with the colour's.
        paint.setAlpha(alpha);
    }

    @Override
    public void setTouchPoint(float x, float y) {
        super.setTouchPoint(x, y);
        initPaints();
    }

    @Override
    protected void configure(int flags) {
        super.configure(flags);
        // The parent constructor already dispatches configure to this override, so type is 267
        // from the start; the second call here sets the same values again.
        type = 267;
    }

    @Override
    protected Rect drawRibbon(Canvas canvas, float x, float y) {
        if (allPointsNear(x, y)) {
            return null;
        }
        for (int i = 0; i < 40; i++) {
            this.strokePath.reset();
            this.strokePath.moveTo(this.points[i].posX, this.points[i].posY);
            this.points[i].velocityX += (this.points[i].posX - x) * this.points[i].friction;
            this.points[i].velocityX *= this.points[i].elasticity;
            this.points[i].posX -= this.points[i].velocityX;
            this.points[i].velocityY += (this.points[i].posY - y) * this.points[i].friction;
            this.points[i].velocityY *= this.points[i].elasticity;
            this.points[i].posY -= this.points[i].velocityY;
            this.strokePath.lineTo(this.points[i].posX, this.points[i].posY);
            // paints[i] replaces the shared paint, so the alpha that draw sets on paint does not
            // reach these strands.
            canvas.drawPath(this.strokePath, this.paints[i]);
            expandDirtyRect(this.strokePath);
        }
        return bounds;
    }

    protected void initPaints() {
        this.paints = new Paint[40];
        for (int i = 0; i < 40; i++) {
            Paint tempPaint = new Paint();
            initPaint(tempPaint);
            this.paints[i] = tempPaint;
        }
    }
}
