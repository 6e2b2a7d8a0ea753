/*
 * Produces recolored copies of bitmaps and decodes bitmaps from raw resources. Both tint methods
 * read the source one row at a time into a reused int buffer. They rebuild each pixel as an HSV
 * color with the tint's hue and full value, then write it into a new ARGB_8888 bitmap of the same
 * size, leaving the source untouched. They differ in which channel drives the output alpha and
 * saturation.
 */
package app.photo;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.TypedValue;

import java.io.InputStream;

public abstract class BitmapTinter {
	
	/**
	 * The output depends only on each pixel's source alpha and the hue of tintColor. Alpha below 10
	 * becomes fully transparent.
	 */
	public static Bitmap applyHueTint (Bitmap bmpBase, int tintColor) {
		if (bmpBase == null) return null;
		float[] tintHsv = new float[3];
		Color.colorToHSV(tintColor, tintHsv);
		final int w = bmpBase.getWidth();
		final int h = bmpBase.getHeight();
		final String cfgSrc = bmpBase.getConfig().toString();
		Bitmap newBmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		int[] pixels = new int[w + 64];
		float hsv[] = new float[3];
		for (int y = 0; y < h; y++) {
			bmpBase.getPixels(pixels, 0, w, 0, y, w, 1);
			for (int x = 0; x < w; x++) {
				int a = Color.alpha(pixels[x]);
				if (a < 10) {
					pixels[x] = 0;
					continue;
				}
				int g = Color.green(pixels[x]) * a / 255;
				Color.RGBToHSV(g, g, g, hsv);
				hsv[0] = tintHsv[0];
				// Saturation falls as alpha rises. At a = 255 saturation is 0, an opaque white
				// pixel, while a = 128 gives about 0.5, so fainter pixels show more of the tint's
				// hue.
				hsv[1] = 1f - ((float) a / 255);
				hsv[2] = 1f;
				pixels[x] = Color.HSVToColor(a, hsv);
			}
			newBmp.setPixels(pixels, 0, w, 0, y, w, 1);
		}
		return newBmp;
	}	

	/**
	 * Ignores the source alpha: the red channel alone sets both output alpha and saturation, and
	 * red below 5 becomes fully transparent. For example, red = 255 gives opaque white, and red =
	 * 51 gives alpha 51 with saturation 0.8 in the tint's hue.
	 */
	public static Bitmap applyRedTint (Bitmap bmpBase, int tintColor) {
		if (bmpBase == null) return null;
		float[] tintHsv = new float[3];
		Color.colorToHSV(tintColor, tintHsv);
		final int w = bmpBase.getWidth();
		final int h = bmpBase.getHeight();
		final String cfgSrc = bmpBase.getConfig().toString();
		Bitmap newBmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		int[] pixels = new int[w + 64];
		float hsv[] = new float[3];
		for (int y = 0; y < h; y++) {
			bmpBase.getPixels(pixels, 0, w, 0, y, w, 1);
			for (int x = 0; x < w; x++) {
				int a = Color.alpha(pixels[x]);
				int red = Color.red(pixels[x]);
				if (red < 5) {
					pixels[x] = 0;
					continue;
				}
				int g = Color.green(pixels[x]);
				int b = Color.blue(pixels[x]);
				
				Color.RGBToHSV(red, g, b, hsv);
				hsv[0] = tintHsv[0];
				hsv[1] =  1f - ((float) red/ 255);
				hsv[2] = 1f;
				
				// the red channel is used as the alpha of the tinted pixel
				pixels[x] = Color.HSVToColor(red, hsv);
			}
			newBmp.setPixels(pixels, 0, w, 0, y, w, 1);
		}
		return newBmp;
	}	

	
	/**
	 * The stream is closed by try-with-resources. Any Exception or Error, including a failed
	 * allocation, is printed and null is returned.
	 */
	public static Bitmap loadResourceBitmap(Resources res, int resID) {
		try {
			TypedValue value = new TypedValue();
			try (InputStream is = res.openRawResource(resID, value)) {
				return BitmapFactory.decodeStream(is);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} catch (Error e) {
			e.printStackTrace();
		}
		return null;
	}

}
