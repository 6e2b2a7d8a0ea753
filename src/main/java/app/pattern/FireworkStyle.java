package app.pattern;

/**
 * One row of PatternManager.fireworkStyles, read by BitmapStampBrush. The sizes are in pixels;
 * spacing is a fraction of the bitmap width and offsetFactor of the stamp size.
 */
public class FireworkStyle {
	public int id, resId;
	public int maxSize, minSize, angleRange, maxCount;
	public float spacing, offsetFactor;
	public boolean randomSize;

	// reserved and reservedFlag are in the table but read by no brush.
	public FireworkStyle(int id, int resId, int reserved, int maxSize, int minSize, float spacing,
			float offsetFactor, int angleRange, int maxCount, boolean randomSize, boolean reservedFlag) {
		this.id = id;
		this.resId = resId;
		this.maxSize = maxSize;
		this.minSize = minSize;
		this.spacing = spacing;
		this.offsetFactor = offsetFactor;
		this.angleRange = angleRange;
		this.maxCount = maxCount;
		this.randomSize = randomSize;
	}
}
