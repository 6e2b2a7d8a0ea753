package stroke;

import android.graphics.Canvas;
import android.graphics.Rect;

import app.brush.Brush;
import app.brush.BrushSnapshot;

import java.util.ArrayList;

/**
 * One stroke: its points and a snapshot of the brush that drew it, which is all a saved stroke
 * keeps. While it is drawn it also holds the live brush and the area it has covered so far.
 * With replay true the brush state comes from the points (the engine has set each point's
 * values on the brush); otherwise the brush updates itself and each point records its values.
 */
public class Layer {
    public ArrayList<Point> points = new ArrayList<>();
    public BrushSnapshot snapshot;
    public Rect dirtyRect = new Rect();
    private Brush brush;
    private final Rect emptyRect = new Rect();

    public void setBrush(Brush brush) {
        this.brush = brush;
        snapshot = new BrushSnapshot(brush);
    }

    // Null once the stroke is released.
    public Brush getBrush() {
        return brush;
    }

    public int getBrushType() {
        return snapshot.type;
    }

    /**
     * The first point sets the brush up and starts the stroke there; a live start also takes
     * the snapshot, after the brush has picked its colour for the stroke.
     */
    public void addPoint(Point p, boolean replay) {
        if (points.isEmpty()) {
            if (replay) {
                brush.onFinish();
            } else {
                brush.onStrokeUpdate();
            }
            brush.startStroke(p.x, p.y);
            if (!replay) {
                snapshot = new BrushSnapshot(brush);
            }
        } else if (!replay) {
            brush.onStrokeStart();
        }
        if (!replay) {
            p.extra = brush.getParamValues();
        }
        points.add(p);
    }

    public Rect drawCurve(Canvas canvas, Point p, boolean replay) {
        addPoint(p, replay);
        return grow(brush.continueStroke(canvas, p.x, p.y));
    }

    // The stroke's last point: the segment ends exactly on it.
    public Rect drawLine(Canvas canvas, Point p, boolean replay) {
        addPoint(p, replay);
        return grow(brush.drawPoint(canvas, p.x, p.y));
    }

    // Replay of a brush that redraws its whole path: the point only extends the path, which the
    // next drawCurve or drawLine draws.
    public Rect drawPoint(Canvas canvas, Point p) {
        addPoint(p, true);
        brush.addPoint(p.x, p.y);
        emptyRect.setEmpty();
        return emptyRect;
    }

    /**
     * Draws the whole stored stroke with b in one pass, for brushes that redraw their whole path
     * on each point anyway.
     */
    public Rect drawStroke(Canvas canvas, Brush b) {
        Point p = points.get(0);
        b.onFinish();
        b.startStroke(p.x, p.y);
        for (int i = 1; i < points.size() - 1; i++) {
            b.addPoint(points.get(i).x, points.get(i).y);
        }
        p = points.get(points.size() - 1);
        if (p.extra != null) {
            b.setParamValues(p.extra);
        }
        return b.drawPoint(canvas, p.x, p.y);
    }

    private Rect grow(Rect r) {
        if (r == null) {
            emptyRect.setEmpty();
            return emptyRect;
        }
        dirtyRect.union(r);
        return r;
    }

    // Drops the live brush; the points and the snapshot stay for undo, saving and replay.
    public void release() {
        if (brush != null) {
            brush.releaseBitmap();
            brush.clearCache();
        }
        brush = null;
    }
}
