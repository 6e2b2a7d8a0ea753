/*
 * Loads a picked image as a bitmap of an exact size. pickImage starts a chooser, and
 * openDescriptor turns the returned Uri into a read-only descriptor. loadScaledBitmap then decodes
 * it with a sample size chosen by decodeSampled, and scaleAndCrop center-crops and scales the
 * result, turning it a quarter turn when its orientation differs from the target's. Failures yield
 * null rather than exceptions.
 */
package app.photo;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import java.io.File;
import java.io.FileDescriptor;

public abstract class ImageUtils {

    private static String TAG = "Photo";
    

    /**
     * Discards its arguments, so the log calls below produce no output.
     */
    private static void log(String tag, String string) {
	}

  
    
    /**
     * Swallows every Throwable from close, so it can run in a finally block without replacing the
     * outcome.
     */
    public static void closeQuietly(ParcelFileDescriptor descriptor) {
        if (descriptor == null) return;
        try {
            descriptor.close();
        } catch (Throwable e) {
            // do nothing
        }
    }

    /**
     * The output is always dstW by dstH in RGB_565, or null on any exception or error. The source
     * bitmap is not recycled here.
     */
    public static Bitmap scaleAndCrop (final Bitmap oriBitmap, final int dstW, final int dstH) {
        try {
            final Rect src = new Rect();
            final int widthSrc = oriBitmap.getWidth();
            final int heightSrc= oriBitmap.getHeight();
            log(TAG, "dst image: wxh "+ dstW + ", " + dstH);
            log(TAG, "external src image: wxh "+ widthSrc + ", " + heightSrc);
            // the crop is computed on a view of the image in the target's orientation; an image of
            // the other orientation is rotated by 90 degrees (as decodeSampled expects)
            boolean rotated;
            int longSide;
            int shortSide;
            // A turn is needed when exactly one of source and target is landscape. In that case
            // the crop is worked out as if the source were already turned, with its height taken
            // as the width.
            if((widthSrc >heightSrc) != (dstW > dstH))
            {
            	rotated = true;
            	log(TAG,"landscape image");
            	longSide = widthSrc;
            	shortSide = heightSrc;
            }
            else
            	{
            	rotated = false;
            	longSide = heightSrc;
            	shortSide = widthSrc;
            	}

            final int scaledLong = dstW * longSide;
            final int scaledShort = shortSide * dstH;
            // The products compare source and target aspects. For a 1000x800 source and a 400x200
            // target, 320000 > 200000, so rows are cropped to 500, from top 150 to 650. For a
            // 1600x400 source, 160000 < 320000, so columns are cropped to 800, from left 400 to
            // 1200.
            if (scaledLong > scaledShort) {
                final int cropLong = scaledShort / dstW;
                src.left = 0;
                src.right = shortSide;
                src.top = (longSide - cropLong) / 2;
                src.bottom = src.top + cropLong;
            } else {
                final int cropShort = scaledLong / dstH;
                src.left = (shortSide - cropShort) / 2;
                src.right = src.left + cropShort;
                src.top = 0;
                src.bottom = longSide;
                shortSide = cropShort;
            }
    
            final Rect dst = new Rect(0, 0, dstW, dstH);
                         
            // The crop already matches the target's aspect, so scaling the kept width to dstW
            // brings the height to about dstH; in the examples above the ratios are 400 / 1000 and
            // 400 / 800.
            final float ratio = dstW * 1.0f / shortSide;
            final Matrix matrix = new Matrix();
            matrix.postScale(ratio, ratio);
            if (rotated) {
                // Transposes the crop back into the unturned source's coordinates; the matrix then
                // applies the scale followed by the 90 degree turn.
                final Rect portrait = new Rect(src);
                src.left = portrait.top;
                src.right = portrait.bottom;
                src.top = portrait.left;
                src.bottom = portrait.right;
                matrix.postRotate(90);
            }  
            final Bitmap bmpSrc = Bitmap.createBitmap(oriBitmap, src.left, src.top, src.width(), src.height(), matrix, true);
            final Bitmap res = Bitmap.createBitmap(dstW, dstH, Bitmap.Config.RGB_565);
            final Canvas canvas = new Canvas(res);
            // Drawing onto the exact-size canvas fixes the output size even if rounding leaves the
            // scaled bitmap a pixel off.
            canvas.drawBitmap(bmpSrc, 0, 0,null);
            bmpSrc.recycle();
            return res;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } catch (Error e) {
            // bitmap allocation errors
            e.printStackTrace();
            return null;
        }
    }

    /**
     * decodeSampled always closes descriptor, so descriptor cannot be reused after this call.
     * Returns null if decoding fails.
     */
    public static Bitmap loadScaledBitmap(final ParcelFileDescriptor descriptor,
            final int width, final int height) {
        final Bitmap oriBitmap = decodeSampled(descriptor, width, height);
        final Bitmap result = oriBitmap != null ? scaleAndCrop(oriBitmap, width, height) : null;
        // scaleAndCrop recycles what createBitmap returned, which can be this same source when no
        // crop, scale or turn applies, so the check avoids recycling it twice.
        if (oriBitmap != null && !oriBitmap.isRecycled()) {
            oriBitmap.recycle();
        }
        return result;
    }

    /**
     * A file Uri is opened directly and any other scheme through the ContentResolver. Any
     * exception, including one from a Uri with no scheme, yields null.
     */
    public static ParcelFileDescriptor openDescriptor(Activity activity, Uri selectedImage) {
        try {
        	ParcelFileDescriptor descriptor = null;
        	if (selectedImage.getScheme().equals("file")) {
				String filePath =selectedImage.getPath();
				         
				File file = new File(filePath);
				
				descriptor = ParcelFileDescriptor.open(file,
	                    ParcelFileDescriptor.MODE_READ_ONLY);
			} else {
			
	            ContentResolver contentResolver = activity.getContentResolver();
	            descriptor = contentResolver.openFileDescriptor(selectedImage, "r");
			}
        	
            return descriptor;
        } catch (Exception e) {
            return null;
        }
    }

    private static Bitmap decodeSampled(final ParcelFileDescriptor descriptor, final int width, final int height) {
        FileDescriptor fd = null;
        try {
            final BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = true;
            fd = descriptor.getFileDescriptor();
            BitmapFactory.decodeFileDescriptor(fd, null, opts);
            log(TAG, "raw photo: w,h="+opts.outWidth + ", "+ opts.outHeight);
            int inSampleSize = 1;
            int reqWidth = opts.outWidth;
            int reqHeight = opts.outHeight;

            // Swaps the measured sides when the photo's orientation differs from the target's,
            // matching the quarter turn that scaleAndCrop applies.
            if (width > height && opts.outWidth < opts.outHeight || width < height && opts.outWidth > opts.outHeight) {
                reqWidth = opts.outHeight;
                reqHeight = opts.outWidth;
            }else {
            	inSampleSize = 1;
            }
    
            // Halves both sides and adds one to the sample size until both fall below the target.
            // A 4000x3000 photo for 400x300 halves to 2000x1500, 1000x750, 500x375 and 250x187,
            // giving inSampleSize 5.
            while (reqWidth >= width || reqHeight >= height) {
                reqHeight = reqHeight / 2;
                reqWidth = reqWidth / 2;
                inSampleSize++;
            }
            
            log(TAG,"raw photo: w,h=" + opts.outWidth + ", " + opts.outHeight + " ->scale: 1/"+inSampleSize);
            final BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
            decodeOptions.inSampleSize = inSampleSize;
            decodeOptions.inPreferredConfig = Bitmap.Config.RGB_565;
            return BitmapFactory.decodeFileDescriptor(fd, null, decodeOptions);
        } catch (OutOfMemoryError e) {
        	  Log.e(TAG,"Got oom exception ", e);
            return null;
        } catch (Exception e) {
            return null;
        } finally {
            closeQuietly(descriptor);
        }
    }
    
    /**
     * The chosen image comes back to the activity's onActivityResult under imageSelectionRequest.
     */
    public static void pickImage(Activity activity, final int imageSelectionRequest) {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        activity.startActivityForResult(Intent.createChooser(intent, "Select Picture"),imageSelectionRequest );       
	}

}
