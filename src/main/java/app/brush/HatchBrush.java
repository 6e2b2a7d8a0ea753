package app.brush;

/**
 * Parallel diagonal strokes laid across the path, half a size apart.
 */
public class HatchBrush extends CalligraphyBrush {

    public HatchBrush() {
        type = 271;
        // Whole-stroke redraws keep the spacing even from one segment to the next.
        pathStarted = true;
    }

    // The whole stroke is redrawn on each point, so its width stays as the stroke began.
    @Override
    public void onStrokeStart() {
    }

    @Override
    public void onFinish() {
        super.onFinish();
        setNib(currentSize * 2, 1.5f, Math.max(2, currentSize / 2));
    }
}
