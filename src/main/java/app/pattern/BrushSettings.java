package app.pattern;

/**
 * One row of PatternManager.tileStyles, read by SparkBrush. The sizes are in pixels; spacing is
 * a fraction of the texture width and jitter of the stamp size.
 */
public class BrushSettings {
	public int id, textureResId, overlayResId;
	public int maxSize, minSize, maxRotation, maxCount;
	public float spacing, jitter;
	public boolean randomSize;

	// reserved and reservedFlag are in the table but read by no brush.
	public BrushSettings(int id, int textureResId, int overlayResId, int reserved, int maxSize, int minSize,
			float spacing, float jitter, int maxRotation, int maxCount, boolean randomSize, boolean reservedFlag) {
		this.id = id;
		this.textureResId = textureResId;
		this.overlayResId = overlayResId;
		this.maxSize = maxSize;
		this.minSize = minSize;
		this.spacing = spacing;
		this.jitter = jitter;
		this.maxRotation = maxRotation;
		this.maxCount = maxCount;
		this.randomSize = randomSize;
	}
}
