package app.brush;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;

import stroke.Point;

/**
 * Draws each move as a straight line from the last point (resetBounds) and lets subclasses add
 * lines of their own around it (drawHistory). Type 256 is the plain line. Paths go through
 * mirrored, so the symmetry copies come for free.
 */
public class PathBrush extends Brush {
    protected Path tmpPath = new Path();
    protected Path strokePath = new Path();
    protected Point lastPoint = new Point();
    protected Point touchPoint = new Point();

    public PathBrush() {
        configure(1);
        // Seeds the random sequence, so a replay draws the same strands and fur.
        timestamp = System.currentTimeMillis();
    }

    protected void configure(int flags) {
        type = 256;
        setFlags(flags);
        maxSize = 4.0f;
        minSize = 1.0f;
        currentSize = 1.0f;
        pathStarted = false;
        smoothing = false;
    }

    public void setTouchPoint(float x, float y) {
        touchPoint.set(x, y);
    }

    @Override
    public void startStroke(float x, float y) {
        super.startStroke(x, y);
        lastPoint.set(x, y);
        setTouchPoint(x, y);
    }

    @Override
    public Rect continueStroke(Canvas canvas, float x, float y) {
        Rect r = draw(mirrored(canvas), x, y);
        lastPoint.set(x, y);
        if (r != null && symmetryMode != 1) {
            mirrorDirtyRect();
        }
        return r;
    }

    // The last point of a stroke is drawn like the others.
    @Override
    public Rect drawPoint(Canvas canvas, float x, float y) {
        return continueStroke(canvas, x, y);
    }

    public Rect draw(Canvas canvas, float x, float y) {
        resetBounds(canvas, x, y);
        drawHistory(canvas, x, y);
        return bounds;
    }

    // Draws the line from the last point to (x, y) and sets the bounds to it.
    protected void resetBounds(Canvas canvas, float x, float y) {
        strokePath.reset();
        strokePath.moveTo(lastPoint.x, lastPoint.y);
        strokePath.lineTo(x, y);
        Canvas c = mirrored(canvas);
        c.drawPath(strokePath, paint);
        setDirtyRectFromPath(strokePath);
        // Called straight from a move (SketchSimpleBrush), not through continueStroke.
        if (c != canvas) {
            mirrorDirtyRect();
        }
    }

    protected void drawHistory(Canvas canvas, float x, float y) {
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
        if (usesPressure && config != null) {
            color = config.randomColor();
        }
        onFinish();
    }

    @Override
    public void onFinish() {
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeWidth(currentSize);
        paint.setColor(color);
        paint.setAlpha(alpha);
        random.setSeed(timestamp);
    }
}
