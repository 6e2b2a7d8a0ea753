package app.brush;

/**
 * Copies only these brush fields. The size range, flags, symmetry matrices, bitmap and curve
 * stepper are not captured. seed holds the brush timestamp and style its symmetry mode; the other
 * codec fields are kept as read.
 */
public class BrushSnapshot {
    public int type;           // Brush type
    public float size;         // Brush size
    public int color;          // Color
    public int alpha = 255;            // Alpha
    public boolean inverted;   // Invert flag
    public boolean mirrored;   // Mirror flag
    public boolean flipped = false;  // Flip flag
    public int radius;         // Radius
    public int hueShift;       // Hue shift
    public long seed;          // Timestamp
    public int copies;         // Copies
    public int style;          // Symmetry mode
    public int hardness, spacing, blendMode;
    public boolean antiAlias, dither, eraser;

    /**
     * Creates an empty snapshot.
     */
    public BrushSnapshot() {
    }

    /**
     * Creates a snapshot from a live brush instance.
     */
    public BrushSnapshot(Brush brush) {
        this.type = brush.type;
        // Size is taken from currentSize, after clamping.
        this.size = brush.currentSize;
        this.color = brush.color;
        this.alpha = brush.alpha;
        this.inverted = brush.inverted;
        this.mirrored = brush.mirrored;
        this.flipped = brush.flipped;
        this.radius = brush.radius;
        this.hueShift = brush.hueShift;
        this.seed = brush.timestamp;
        this.copies = brush.copies;
        this.style = brush.symmetryMode;
    }

    /**
     * Applies snapshot settings back to a live brush.
     */
    public void attach(Brush brush) {
        // Fields are written directly. Size is not re-clamped, the bitmap is not tinted and
        // symmetryMatrices are not rebuilt for the new mode.
        brush.type = this.type;
        brush.currentSize = this.size;
        brush.color = this.color;
        brush.alpha = this.alpha;
        brush.inverted = this.inverted;
        brush.mirrored = this.mirrored;
        brush.flipped = this.flipped;
        brush.radius = this.radius;
        brush.hueShift = this.hueShift;
        brush.timestamp = this.seed;
        brush.copies = this.copies;
        brush.symmetryMode = this.style;
    }
}
