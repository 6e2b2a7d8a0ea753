package stroke;

/**
 * A stroke point: its position and the brush values recorded for it (Brush.getParamValues),
 * which a replay hands back through Brush.setParamValues.
 */
public class Point {
    public float x;
    public float y;
    public float[] extra;

    public Point() {
    }

    public Point(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public void set(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public void set(Point p) {
        x = p.x;
        y = p.y;
    }

    // Two points are equal when they lie at the same position.
    @Override
    public boolean equals(Object o) {
        return o instanceof Point && ((Point) o).x == x && ((Point) o).y == y;
    }

    @Override
    public int hashCode() {
        return 31 * Float.floatToIntBits(x) + Float.floatToIntBits(y);
    }
}
