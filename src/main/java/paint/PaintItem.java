package paint;

import android.graphics.Bitmap;

/**
 * A saved painting as listed by ImageManager.listSavedItems: its base file name and, once loaded,
 * its picture.
 */
public class PaintItem {
	public Bitmap bitmap;
	private final String name;

	public PaintItem(Bitmap bitmap, String name) {
		this.bitmap = bitmap;
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
