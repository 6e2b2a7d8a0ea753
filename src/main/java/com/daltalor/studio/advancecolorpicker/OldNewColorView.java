/*
 * Draws one rounded swatch outlined in dark grey. It is filled with currentColor, or with a
 * six-stop rainbow gradient in random mode. onSizeChanged builds the rounded path and the oldRect
 * and newRect halves from the new size. onDraw strokes before it fills, so the fill covers the
 * inner half of the outline.
 */
package com.daltalor.studio.advancecolorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;

import picker.ColorView;

/**
 * Preview of the chosen color, or a rainbow in random mode. The activity sets initialColor from the
 * newest history entry.
 */
public class OldNewColorView extends ColorView {
    private float scale;
    private RectF oldRect;
    private RectF newRect;
    public int initialColor;
    private boolean randomColor;
    private String logTag = "ResultColorView";

    public OldNewColorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.randomColor = false;
    }

    @Override
    public void release() {
        // Only the stroke paint is dropped, so no draw may follow this call.
        this.strokePaint = null;
    }

    @Override
    protected void drawFill(Canvas canvas) {
        canvas.save();
        if (this.randomColor) {
            int i;
            this.startColor = Color.RED;
            this.endColor = Color.MAGENTA;
            int[] colors = new int[6];
            float[] hsv = new float[3];
            hsv[2] = 1.0f;
            hsv[1] = 1.0f;
            for (i = 0; i < 6; i++) {
                // Stops at hues 0, 60, 120, 180, 240 and 300 run from red to magenta, matching
                // startColor and endColor.
                hsv[0] = (360.0f * ((float) i)) / 6.0f;
                colors[i] = Color.HSVToColor(hsv);
            }
            // Null positions spread the six stops evenly across the width.
            Shader rainbowShader = new LinearGradient(0.0f, 0.0f, (float) this.width, 0.0f, colors, null, Shader.TileMode.CLAMP);
            this.fillPaint.reset();
            this.fillPaint.setAntiAlias(true);
            this.fillPaint.setStyle(Paint.Style.FILL);
            this.fillPaint.setShader(rainbowShader);
        } else {
            this.fillPaint.reset();
            this.fillPaint.setAntiAlias(true);
            this.fillPaint.setStyle(Paint.Style.FILL);
            this.fillPaint.setColor(this.currentColor);
        }
        canvas.drawPath(this.path, this.fillPaint);
        canvas.restore();
    }

    @Override
    protected void drawStroke(Canvas canvas) {
        this.strokePaint.reset();
        this.strokePaint.setAntiAlias(true);
        this.strokePaint.setStyle(Paint.Style.STROKE);
        // The outline scales with density: density 3 gives a 6 px stroke.
        this.strokePaint.setStrokeWidth(this.scale * 2.0f);
        this.strokePaint.setColor(Color.DKGRAY);
        canvas.drawPath(this.path, this.strokePaint);
    }

    @Override
    public void setColor(int color) {
        this.currentColor = color;
        invalidate();
    }

    @Override
    public void setColor(float[] hsv) {
        this.currentColor = Color.HSVToColor(hsv);
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Zero sizes are ignored, so the previous path stays in use.
        if (w > 0 && h > 0) {
            setSize(w, h);
            this.inset = 3;
            // Insets are 3 px at top and bottom and 2 px at the sides. oldRect and newRect split
            // at w/2, using integer division.
            this.bounds = new RectF(2.0f, (float) this.inset, (float) (w - 2), (float) (h - this.inset));
            this.oldRect = new RectF(2.0f, (float) this.inset, (float) (w / 2), (float) (h - this.inset));
            this.newRect = new RectF((float) (w / 2), (float) this.inset, (float) (w - 2), (float) (h - this.inset));
            // Uses scale, so setScaleDensity must run before the first size change.
            this.cornerRadius = this.scale * 8.0f;
            this.path = new Path();
            this.path.addRoundRect(this.bounds, this.cornerRadius, this.cornerRadius, Path.Direction.CCW);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawStroke(canvas);
        drawFill(canvas);
    }

    @Override
    public void setScaleDensity(float density) {
        this.scale = density;
    }

    public void setAlpha(int alpha) {
        invalidate();
    }

    /**
     * Does not redraw. The activity follows it with setColor, which invalidates.
     */
    public void setRandomColor(boolean random) {
        this.randomColor = random;
    }
}
