package brush;

import app.brush.Brush;

/**
 * The painting screen's settings as the engine and the brushes see them. onCreate sets density
 * from the display and fitPaintingToView sets scale.
 */
public abstract class BrushListener {
	public float density = 1.0f;
	public float scale = 1.0f;

	public abstract void onBrushCreated(Brush brush);

	public abstract int getBrushStyle();

	public abstract int getBrushPressure();

	public abstract int getBrushMode();

	public abstract boolean hasStrokes();

	public abstract boolean isZoomEnabled();

	public abstract int getSavedBackground();

	public abstract boolean hasSavedBackground();
}
