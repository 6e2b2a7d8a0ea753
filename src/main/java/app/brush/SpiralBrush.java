package app.brush;

/**
 * A line that loops round the stroke as it goes, one turn per 1.5 sizes of travel.
 */
public class SpiralBrush extends ZigzagBrush {

    public SpiralBrush() {
        type = 270;
    }

    @Override
    protected float step() {
        return 2;
    }

    @Override
    protected void addCorner(int i, float d, float x, float y, float tx, float ty) {
        double a = 2 * Math.PI * d / (1.5f * Math.max(2, currentSize));
        shaped.lineTo(x + (float) Math.cos(a) * currentSize, y + (float) Math.sin(a) * currentSize);
    }
}
