/*
 * Checks ImageUtils.scaleAndCrop with synthetic photos whose colours show where the crop cut. Red
 * lies outside the kept region, a yellow band 20 px wide runs just inside each cut edge, and green
 * fills the rest. A yellow pixel near an output edge shows that the cut fell in the right place.
 */
package app.photo;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** scaleAndCrop: centre crop to the target's aspect, landscape photos turned to portrait. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageUtilsTest {

	/** Green, with red where the crop must cut and yellow bands just inside the cut. */
	private static Bitmap photo(int w, int h, int l, int t, int r, int b) {
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		Paint paint = new Paint();
		canvas.drawColor(Color.RED);
		paint.setColor(Color.YELLOW);
		canvas.drawRect(l, t, r, b, paint);
		paint.setColor(Color.GREEN);
		// Green is inset by 20 px only on sides where the kept region stops short of the photo's
		// edge, so yellow shows only along the cut edges.
		canvas.drawRect(l + (l > 0 ? 20 : 0), t + (t > 0 ? 20 : 0), r - (r < w ? 20 : 0), b - (b < h ? 20 : 0), paint);
		return bitmap;
	}

	@Test
	public void tallPhotoLosesTopAndBottom() {
		// A 1000x2000 photo cut to 2:3 keeps 1000x1500, rows 250 to 1750, and is then scaled by
		// 0.2, so each 20 px yellow band becomes 4 px.
		Bitmap out = ImageUtils.scaleAndCrop(photo(1000, 2000, 0, 250, 1000, 1750), 200, 300);
		assertEquals(200, out.getWidth());
		assertEquals(300, out.getHeight());
		assertEquals(Color.YELLOW, out.getPixel(100, 1));
		assertEquals(Color.GREEN, out.getPixel(100, 150));
		assertEquals(Color.YELLOW, out.getPixel(100, 298));
	}

	@Test
	public void widePhotoLosesItsSides() {
		// 1000 x 1000 to 2:3 keeps the 666 middle columns.
		Bitmap out = ImageUtils.scaleAndCrop(photo(1000, 1000, 167, 0, 833, 1000), 200, 300);
		assertEquals(300, out.getHeight());
		assertEquals(Color.YELLOW, out.getPixel(1, 150));
		assertEquals(Color.GREEN, out.getPixel(100, 150));
		assertEquals(Color.YELLOW, out.getPixel(198, 150));
	}

	@Test
	public void landscapePhotoIsTurnedOnlyForAPortraitTarget() {
		Bitmap in = photo(2000, 1000, 250, 0, 1750, 1000);
		// A cyan strip along the photo's top edge shows which way the photo ends up turned.
		new Canvas(in).drawRect(250, 0, 1750, 100, paint(Color.CYAN));
		Bitmap out = ImageUtils.scaleAndCrop(in, 200, 300);
		assertEquals(300, out.getHeight());
		// The photo's left end is the top, its top edge the right side.
		assertEquals(Color.YELLOW, out.getPixel(100, 1));
		assertEquals(Color.GREEN, out.getPixel(100, 150));
		// Turned, the photo is 1000x2000 and is cropped like the tall case; its 100 px strip
		// scales to 20 px at the right, so x = 195 falls inside it.
		assertEquals(Color.CYAN, out.getPixel(195, 150));
		assertEquals(Color.YELLOW, out.getPixel(100, 298));

		// A landscape target keeps the photo upright, so the cyan strip stays along the top.
		Bitmap upright = ImageUtils.scaleAndCrop(in, 300, 200);
		assertEquals(200, upright.getHeight());
		assertEquals(Color.CYAN, upright.getPixel(150, 5));
		assertEquals(Color.YELLOW, upright.getPixel(1, 100));
		assertEquals(Color.GREEN, upright.getPixel(150, 100));
	}

	private static Paint paint(int color) {
		Paint paint = new Paint();
		paint.setColor(color);
		return paint;
	}
}
