package app.brush;

import android.graphics.Canvas;
import android.graphics.Rect;

/**
 * Simple sketch brush: each move runs only the per-point step of {@link PathBrush} and records the point.
 */
public class SketchSimpleBrush extends PathBrush {
    private String displayName = "Sketch Simple Brush";


    public SketchSimpleBrush(){
        configure(1);
        // With no history, there are no connections to earlier strokes.
        historyLength =0;
    }


    @Override
    public Rect continueStroke(Canvas canvas, float x, float y) {
        // Does not call super, so no curve is drawn and the path is not extended. The bounds are
        // those left by resetBounds.
        resetBounds(canvas,x, y);
        lastPoint.x = x;
        lastPoint.y = y;

        return bounds;
    }




    @Override
    protected void configure(int type) {
        super.configure(type);
        this.type = 264;
    }
}
