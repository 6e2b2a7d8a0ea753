/*
 * Stores each painting as a group of files sharing one base name: a gzip-compressed stroke
 * document (.stk) in a hidden stroke folder, a thumbnail (.tmb) and an optional background image
 * (.bkg) in their own hidden folders, and the composite (.png) plus base-layer (.ly1) images in
 * the root folder. The constructor puts the root on external storage when a probe write succeeds,
 * or in the app's pictures folder otherwise, and creates the folders. saveAsync stashes the
 * painting in pendingPainting and runs saveAll on an AsyncTask, whose completion dismisses the
 * progress dialog and reports to the SaveCallback. loadPainting reverses this by decoding strokes,
 * resizing, then restoring the layer image and background, and listSavedItems finds saved names by
 * their stroke files.
 */
package app.ralvevex;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.MediaScannerConnection;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import app.photo.GridMetrics;
import paint.PaintEngine;
import paint.PaintItem;
import paint.UiText;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * Saves and loads image files, strokes and thumbnails from disk.
 *
 * Use {@link #saveAsync(PaintEngine)} for user-facing saves, because it
 * performs heavy disk I/O off the UI thread.
 */
public class ImageManager {
	
	private boolean autoSave = true;
	public boolean externalStorage = false;
	public String rootDir;
	public String thumbDir;
	public String strokeDir;
	public String backgroundDir;
    /**
     * Static, so each constructor call reassigns it for all instances.
     */
    private static String appFolder;

    private File dirFile;
    private Activity activity;
    private SaveCallback saveListener = null;
    private MediaScannerConnection mediaScanner = null;
    /**
     * Hands the painting from saveAsync to saveAll on the background thread; onPostExecute clears
     * it.
     */
    private PaintEngine pendingPainting = null;
    /**
     * While true, release keeps waiting even if the scanner is no longer connected.
     */
    private boolean scanPending = false;
    /**
     * Composite .png path from the last saveLayerAndPainting call made with save_to_last true,
     * which saveAll passes and saveRecovery does not.
     */
    private String lastSavedPath;

    /**
     * Receives true only when the background save produced 0, that is when saveAll succeeded.
     */
    public interface SaveCallback {
		void onSaveComplete(final boolean success);
	}

	public ImageManager(Activity activity) {
        this.activity = activity;
		// True only when storage is mounted and a probe file can be created at its root, so
		// read-only or unwritable storage falls back to the app-specific folder below.
		externalStorage = isExternalStorageUsable(true);

        appFolder = GridMetrics.getFolderName(activity);

        if(externalStorage)
			rootDir = Environment.getExternalStorageDirectory().toString() + appFolder;
		else
			rootDir = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES) + appFolder;

		thumbDir = rootDir + "/.thumb/";
		strokeDir = rootDir + "/.stk/";
		backgroundDir = rootDir + "/.bkg/";

		// mkdir creates only the last path element, so rootDir must exist before the three folders
		// inside it are made; a failed mkdir is not reported.
		dirFile = new File(rootDir);
		
		if( !dirFile.exists() ) {
			dirFile.mkdir();
		}

		dirFile = new File(thumbDir);
		
		if( !dirFile.exists() ) {
			dirFile.mkdir();
		}
		
		dirFile = new File(strokeDir);
		
		if( !dirFile.exists() ) {
			dirFile.mkdir();
		}

		dirFile = new File(backgroundDir);
		
		if( !dirFile.exists() ) {
			dirFile.mkdir();
		}
	}


	/**
	 * Encodes the painting through the codec into strokeDir as the .stk file, with a data stream
	 * over gzip over a buffer over the file; any exception returns false, and the finally block
	 * logs the elapsed time whether or not writing succeeded.
	 */
	private boolean saveStrokes(PaintEngine painting, String fileName) {
        RalveVexCodec codec = new RalveVexCodec();
		String name = fileName+".stk";
		File file = new File(strokeDir+name);
		long t0 = System.currentTimeMillis();

		// The file stream is closed also when writing fails.
		try (FileOutputStream fileStream = new FileOutputStream(file)) {
			BufferedOutputStream fileOut = new BufferedOutputStream(fileStream);
			OutputStream zipOut = new GZIPOutputStream(fileOut);
			DataOutputStream out = new DataOutputStream(zipOut);
			codec.writeDocument(painting, out);
			out.flush();
			fileOut.flush();
			zipOut.flush();
			// Closing the data stream closes the gzip stream beneath it, which writes the gzip
			// trailer; without it the .stk file would lack that trailer and GZIPInputStream in
			// loadPainting would fail on it.
			out.close();
			zipOut.close();
			fileOut.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return false;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			long t1 = System.currentTimeMillis();
			long timeSave = t1-t0;	
			Log.i("ImageManager", "save strokes (ms): " + timeSave);		
		}
		
		return true;
	}

	/**
	 * Scales the composite bitmap into a framed thumbnail and writes it as PNG to thumbDir; PNG is
	 * lossless, so the quality value 100 has no effect.
	 */
	private boolean saveThumbnail(PaintEngine painting, String fileName) {
		long t0 = System.currentTimeMillis();
		String name = fileName+".tmb";
		File file = new File(thumbDir+name);

		Bitmap thumb = createThumbnailBitmap(painting.getFinalBitmap());
		try (BufferedOutputStream fileOut = new BufferedOutputStream(new FileOutputStream(file))) {
    		thumb.compress(Bitmap.CompressFormat.PNG, 100, fileOut);
			fileOut.flush();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return false;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			long t1 = System.currentTimeMillis();
			long timeSave = t1-t0;	
			Log.i("ImageManager", "save thumbnail (ms): " + timeSave);		
		}
		
		return true;
	}

    /**
     * The dialog is kept in progressDialog so dismissProgressDialog can close it; if showing
     * fails, the field keeps its previous value.
     */
    private void showSavingDialog() {
        try {
            progressDialog = ProgressDialog.show(activity, "",
                    "Saving. Please wait...", true);
        } catch (Exception e) {
            // Saving is still allowed if the dialog cannot be shown.
        }
    }

    /**
     * Same as showSavingDialog with caller-supplied text; a new dialog replaces the field without
     * dismissing one shown earlier.
     */
    private void showProgressDialog(String text) {
        try {
            progressDialog = ProgressDialog.show(activity, "", text, true);
        } catch (Exception e) {
            // Saving in the background is still allowed if the dialog cannot be shown.
        }
    }

    /**
     * Sorts by name ascending; for names from createTimestampName this is oldest-first, and a name
     * such as recovery sorts after every name starting with a digit.
     */
    private void sortItems(ArrayList items) {
        Collections.sort(items, new ItemComparator());
    }

    /**
     * Probes write access by creating and then deleting a .probe file in the external storage
     * root. A leftover probe is removed first, so createNewFile returning false means the file
     * could not be created, not that it already existed.
     */
    private static boolean canWriteToStorage() {
    	File storage= Environment.getExternalStorageDirectory();
		String dir = storage.toString();
    	File file = new File(dir, ".probe");
		try {
			if(file.exists()) {
				file.delete();
			}
	    	if(!file.createNewFile()) {
	    		return false;
	    	}
	    	else {
	    		file.delete();
	    	}
		} catch (Exception e) {
			e.printStackTrace();
    		return false;
		}

    	return true;
    }
	
	/**
	 * The single dialog shared by the show methods and dismissProgressDialog; it is reset to null
	 * after a successful dismiss.
	 */
	ProgressDialog progressDialog = null;
    /**
     * The catch also covers a null progressDialog, so callers may dismiss when nothing was shown;
     * the field is cleared only if dismiss itself succeeded.
     */
    private void dismissProgressDialog() {
        try {
        	progressDialog.dismiss();
        	progressDialog = null;
        } catch(Exception e) {
        	// ignore
        }
	}

    /**
     * Every field is zero-padded with the most significant first, so names sort in time order; two
     * saves in the same second get the same name, and the later one overwrites the earlier files.
     */
    private String createTimestampName() {
        return new SimpleDateFormat("yyMMdd_HHmmss").format(new Date(System.currentTimeMillis()));
    }

    /**
     * Returns null instead of throwing, including for Errors such as OutOfMemoryError raised by
     * createBitmap.
     */
    private Bitmap createThumbnailBitmap(Bitmap bitmap) {
        Bitmap thumbBitmap = null;

        try {
            int w = GridMetrics.computeSizeFromScreen(activity);
            int h = GridMetrics.computeSize(activity);
            int min = Math.min(w, h);
            // RGB_565 has no alpha channel and uses two bytes per pixel.
            thumbBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
            Canvas canvas = new Canvas(thumbBitmap);

            Rect src;
            // For a 1080x1920 portrait source, top = (1920-1080)/2 = 420 and bottom = 1080+420 =
            // 1500, so the middle 1080x1080 square is drawn.
            if( w == h ) {
                // Square thumbnail: take a centered square crop of the source
                int dh = bitmap.getWidth();
                int top = (bitmap.getHeight()-dh)/2;
                int bottom = dh+top;
                src = new android.graphics.Rect(0, top, bitmap.getWidth(), bottom);
            }
            else {
                // Non-square targets take the whole source, so it is stretched to w by h whatever
                // its aspect ratio.
                src = new android.graphics.Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
            }

            Rect dst = new android.graphics.Rect(0, 0, w, h);
            Paint paint = new Paint();
            paint.setFilterBitmap(true);
            paint.setAntiAlias(true);
            canvas.drawBitmap(bitmap, src, dst, paint);
            // A one-pixel gray border is drawn over the scaled image along the thumbnail edge.
            Paint frame = new Paint();
            frame.setAntiAlias(true);
            frame.setStyle(Paint.Style.STROKE);
            frame.setStrokeWidth(1);
            frame.setColor(Color.rgb(100, 100, 100));
            canvas.drawRect(dst, frame);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } catch (Error e) {
            e.printStackTrace();
            return null;
        }

        return thumbBitmap;
    }

	/* Checks if external storage is available for read and write */
	public static boolean isExternalStorageUsable(boolean writable) {
	    String state = Environment.getExternalStorageState();
	    // When writable is requested, a mounted state is not enough and canWriteToStorage must
	    // also succeed; a read-only mount counts only when writable is false.
	    if (Environment.MEDIA_MOUNTED.equals(state)) {
	        // We can read and write the media
	    	if(writable) {
	    		return canWriteToStorage();
	    	} else {
	    		return true;
	    	}
	    } else if (!writable && Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
	        // We can only read the media
	        return true;
	    } else {
	        // Something else is wrong. It may be one of many other states, but all we need
	        //  to know is we can neither read nor write
	        return false;
	    }
	}

	
	private boolean saveBackground(PaintEngine painting, String fileName) {
		String name = fileName+".bkg";
		File file = new File(backgroundDir+name);
		
		Bitmap bgImage = painting.getBackground();
		// A painting without a background counts as success, so saveAll and saveRecovery can call
		// this even though no file is written.
		if(bgImage==null)
			return true;
		
		long t0 = System.currentTimeMillis();
		try (BufferedOutputStream fileOut = new BufferedOutputStream(new FileOutputStream(file))) {

    		bgImage.compress(Bitmap.CompressFormat.PNG, 100, fileOut);
    		
			fileOut.flush();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return false;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			long t1 = System.currentTimeMillis();
			long timeSave = t1-t0;	
			Log.i("ImageManager", "save background img (ms): " + timeSave);		
		}
		
		return true;
	}
	
	public void setSaveListener(SaveCallback saveListener) {
		this.saveListener = saveListener;
	}

    /**
     * Removes all five files of one saved item; each delete has its own try so one failure does
     * not stop the rest, and File.delete simply returns false for a file that does not exist.
     */
    public void deleteSavedFiles(final String fileName) {
		try {
			String thumbName = fileName+".tmb";
			File tmb = new File(thumbDir+thumbName);
			String strokeName = fileName+".stk";
			File stk = new File(strokeDir+strokeName);
			String pngName = fileName+".png";
			File png = new File(rootDir+pngName);
			String layerName = fileName+".ly1";
			File ly1 = new File(rootDir+layerName);
			String backgroundName = fileName+".bkg";
			File bkg = new File(backgroundDir+backgroundName);

			try {
				tmb.delete();
			} catch(Exception e) {
			}
			try {
				png.delete();
			} catch(Exception e) {
			}
			try {
				stk.delete();
			} catch(Exception e) {
			}
			try {
				bkg.delete();
			} catch(Exception e) {
			}
			ly1.delete();
		} catch(Exception e) {
		}
	}
	
	/**
	 * Removes the files saveRecovery wrote under the fixed name recovery.
	 */
	public void deleteRecovery() {
        deleteSavedFiles("recovery");
	}

	public void release() {
		try {
			if (mediaScanner != null) {
				int count = 0;
				// Waits in 500 ms steps and breaks once count passes 20, so there are at most 20
				// sleeps, about 10 seconds, on the calling thread.
				while (mediaScanner.isConnected() || scanPending) {
					Log.i("ImageManager", "scanner connected");
					count++;
					if (count > 20) {
						break;
					}
					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
                        e.printStackTrace();
					}
				}
			}

			if(progressDialog != null)
				dismissProgressDialog();

			activity = null;
			mediaScanner = null;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	

    /**
     * Adds a PaintItem with no bitmap for each stroke file, named without the .stk extension, then
     * sorts the whole list, including any items already in it.
     */
    public void listSavedItems(ArrayList paintItems) {
		if( paintItems==null ) {
            Log.e("ImageManager", "empty paint item list");
            return;
		}
		
		File dir = new File(strokeDir);
		// listFiles returns null when strokeDir is missing or unreadable, and the list is then
		// left unchanged.
		File[] files = dir.listFiles();
		if( files == null )
			return;
		
		for ( int i = 0; i  < files.length; ++i ) {
			File file = files[i];
			
			if ( file.isFile() && file.getPath().contains(".stk") ) {
				String name = file.getName().replace(".stk", "");
				PaintItem item = new PaintItem(null, name);
                paintItems.add(item);
			}
		}
		
		sortItems(paintItems);
	}

	/**
	 * BitmapFactory.decodeFile returns null when the file is missing or cannot be decoded.
	 */
	public Bitmap getThumbnail(String fileName) {
		String name = fileName+".tmb";
		String imgPath = thumbDir+name;
		
		return BitmapFactory.decodeFile(imgPath);
	}
	
    public String getImagePath(String fileName) {
        String name = fileName+".png";
        return rootDir+name;
    }

	/**
	 * Only the stroke file decides; other recovery files may be absent if saveRecovery stopped
	 * after writing it.
	 */
	public boolean hasRecoveryData() {
		File stkFile = new File(strokeDir+"recovery.stk");
		
		return stkFile.exists();
	}

	public Bitmap getImage(String fileName) {
		String name = fileName+".png";
		String imgPath = rootDir+name;
		
		return BitmapFactory.decodeFile(imgPath);
	}

	/**
	 * A missing or undecodable file gives a null bitmap, which is still passed to setBackground
	 * and reported as success; false comes only from an exception.
	 */
	public boolean loadBackground(PaintEngine painting, String fileName) {
		
		String bgName = fileName+".bkg";
		String bgPath = backgroundDir+bgName;
		
		Bitmap bgBitmap = null;
		
		try {
			bgBitmap = BitmapFactory.decodeFile(bgPath);
		    
		    painting.setBackground(bgBitmap);
		} catch(Exception e) {
			e.printStackTrace();
			return false;
		}

		return true;
	}
	
	public boolean loadLayerImage(final PaintEngine painting, final String fileName) {
		String name = fileName+".ly1";
		String imgPath = rootDir+name;
		
		Bitmap bitmap = null;
		try {
			// Fall back to the composite image when no layer file exists
			File layerFile = new File(imgPath);
			if(!layerFile.exists()) {
				name = fileName+".png";
				imgPath = rootDir+name;
			}
			
			bitmap = BitmapFactory.decodeFile(imgPath);
			
			// The decoded bitmap is drawn onto the painting's base and recycled at once to free
			// its pixels; when neither file decodes, the method returns false.
			if(bitmap!=null) {
				painting.drawBitmapOnBase(bitmap);
				bitmap.recycle();
				bitmap = null;
				System.gc();
				return true;
			}
			
		
		} catch(Exception e) {
			return false;
		} finally {
			bitmap = null;
		}
		
		return false;
	}

    public boolean loadPainting(final PaintEngine painting, final String fileName) {
		RalveVexCodec codec = new RalveVexCodec();
        boolean ok = true;

		String name = fileName+".stk";
		File file = new File(strokeDir+name);

		// The file stream is closed also when reading fails.
		try (FileInputStream fileIn = new FileInputStream(file)) {
			BufferedInputStream bufIn = new BufferedInputStream(fileIn);
			GZIPInputStream zipIn = new GZIPInputStream(bufIn);
			DataInputStream in = new DataInputStream(zipIn);

			// resize next uses painting.width and painting.height as they stand after
			// readDocument.
			codec.readDocument(painting, in);
			in.close();
			zipIn.close();
			bufIn.close();
            // Each step runs only if the previous one succeeded: resize, then the layer image
            // drawn onto the base, then the background, loaded only when the painting reports one.
            ok = painting.resize(painting.width, painting.height);
            if (ok) {
                ok = loadLayerImage(painting, fileName);
                if (ok && painting.hasBackground()) {
                    ok = loadBackground(painting, fileName);
                }
            }
		} catch (FileNotFoundException e) {
			e.printStackTrace();
            ok = false;
		} catch (IOException e) {
			e.printStackTrace();
            ok = false;
		} catch (OutOfMemoryError err) {
			err.printStackTrace();
            ok = false;
		} catch (Exception e) {
			e.printStackTrace();
            ok = false;
		}

        return ok;
	}


	/**
	 * Writes the composite as the .png and the base layer as the .ly1 in rootDir, and uses a
	 * timestamp name when fileName is null. Any exception returns false, and a .png already
	 * written stays if the .ly1 write then fails.
	 */
	public boolean saveLayerAndPainting(final PaintEngine painting, String fileName, boolean save_to_last) {
		long t0 = System.currentTimeMillis();
		try {
			Bitmap compositeBitmap = painting.getFinalBitmap();
			if(compositeBitmap==null)
				return false;
			
			if(fileName==null) {
                fileName = createTimestampName();
			}
			
			String name = fileName+".png";
			File file = new File(rootDir + name);
			try (BufferedOutputStream fileOut = new BufferedOutputStream(new FileOutputStream(file))) {
    			compositeBitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOut);

				fileOut.flush();
			}
			
			String layerName = fileName+".ly1";
			File layerFile = new File(rootDir + layerName);
			try (BufferedOutputStream fileOut = new BufferedOutputStream(new FileOutputStream(layerFile))) {
                Bitmap baseBitmap = painting.getBaseBitmap();
				baseBitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOut);
				fileOut.flush();
			}
			
			if(save_to_last)
				lastSavedPath = rootDir + name;
		} catch (FileNotFoundException e) {
			return false;
		} catch (Exception e) {
			return false;
		} finally {
			long t1 = System.currentTimeMillis();
			long timeSave = t1-t0;
			Log.i("ImageManager", "save layer and painting img (ms): " + timeSave);		
		}
		
		return true;
	}

	/**
	 * Runs on the SaveTask worker thread with the painting stashed by saveAsync, under a new
	 * timestamp name. A thumbnail failure returns at once without cleanup; any later failure calls
	 * deleteSavedFiles, so no .stk remains and the half-saved item stays out of listSavedItems.
	 */
	public boolean saveAll() {
		PaintEngine painting = pendingPainting;

        String fileName = createTimestampName();

        if (!saveThumbnail(painting, fileName))
            return false;
		    
		if( painting.hasBackground() ) {
    		if( !saveBackground(painting, fileName) ) {
                deleteSavedFiles(fileName);
    			return false;
    		}
		}
    	if( !saveStrokes(painting, fileName) ) {
            deleteSavedFiles(fileName);
    		return false;
    	}
    	if( !saveLayerAndPainting(painting, fileName, true) ) {
            deleteSavedFiles(fileName);
    		return false;
    	}
		
		return true;
	}
	
	/**
	 * Writes the painting's files under the fixed name "recovery", which hasRecoveryData finds and
	 * the next blank start restores.
	 */
	public boolean saveRecovery(PaintEngine painting) {
		String name = "recovery";
		// The && chain stops at the first failing step and keeps files already written; unlike
		// saveAll nothing is deleted, and save_to_last is false so lastSavedPath is left
		// untouched.
		return saveThumbnail(painting, name) && (!painting.hasBackground() || saveBackground(painting, name))
				&& saveStrokes(painting, name) && saveLayerAndPainting(painting, name, false);
	}

	/**
	 * Shows the progress dialog on the calling thread before starting SaveTask; saveAll chooses
	 * the file name later, so this returns null and the outcome arrives through the SaveCallback.
	 */
	public String saveAsync(PaintEngine painting) {
		showProgressDialog("Saving. Please wait...");
		System.gc();
		pendingPainting = painting;

        try {
            // doInBackground ignores the URL argument; the cast only fixes the varargs element
            // type.
            new SaveTask().execute((java.net.URL) null);
        } catch (Exception e) {
            e.printStackTrace();
        }
		
		return null;
	}

	/**
	 * Writes the bitmap as JPEG at quality 95 under one fixed name in rootDir, so each call
	 * overwrites the previous share file; once shown, the dialog is dismissed in finally, and only
	 * a FileNotFoundException shows a toast.
	 */
	public File saveJpegForShare(Bitmap bitmap) {
		if( bitmap==null )
			return null;
		
		String fileName = "kaleidoo";
		String strFileName = fileName+".jpg";
		showSavingDialog();
		
		File file;
		try {
			file = new File(rootDir + strFileName);
			BufferedOutputStream fileOut = new BufferedOutputStream(new FileOutputStream(file));
			bitmap.compress(Bitmap.CompressFormat.JPEG, 95, fileOut);
			fileOut.flush();
			fileOut.close();
		} catch (FileNotFoundException e) {
			Toast.makeText(activity, "Fail to save image for share. Please check SD card.", Toast.LENGTH_SHORT).show();
			Log.e("ImageManager", fileName + " not found");
			return null;
		} catch (Exception e) {
			Log.e("ImageManager", fileName + " io error");
			return null;
		} finally {
			dismissProgressDialog();
		}
		
		return file;
	}


	/**
	 * PNG counterpart of saveJpegForShare, using the same fixed base name with a .png extension.
	 */
	public File savePngForShare(Bitmap bitmap) {
		if( bitmap==null )
			return null;
		
		String fileName = "kaleidoo";
		String strFileName = fileName+".png";
		showSavingDialog();
		
		File file;
		try {
			file = new File(rootDir + strFileName);
			BufferedOutputStream fileOut = new BufferedOutputStream(new FileOutputStream(file));
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOut);
			fileOut.flush();
			fileOut.close();
		} catch (FileNotFoundException e) {
			Toast.makeText(activity, "Fail to save image for share. Please check SD card.", Toast.LENGTH_SHORT).show();
			return null;
		} catch (Exception e) {
			return null;
		} finally {
			dismissProgressDialog();
		}
		
		return file;
	}

	/**
	 * Compares PaintItem names with String.compareTo, which is case-sensitive, so uppercase
	 * letters sort before lowercase; any other element type fails with ClassCastException.
	 */
	private final static class ItemComparator implements Comparator {
		public int compare(Object o1, Object o2) {
			return this.compareByName((PaintItem)o1, (PaintItem)o2);
		}

		public int compareByName(PaintItem o1, PaintItem o2) {
			return o1.getName().compareTo(o2.getName());
		}
	}
	
	/**
	 * doInBackground runs saveAll off the UI thread and turns its outcome into 0 for success or -1
	 * for failure or exception; onPostExecute runs on the UI thread, where it can dismiss the
	 * dialog, show the error alert and call the listener.
	 */
	private class SaveTask extends AsyncTask<URL, Integer, Long> {
		protected Long doInBackground(URL... urls) {
			try {
                return saveAll() ? 0L : -1L;
			} catch (Exception e) {
                e.printStackTrace();
				return -1L;
			}
		}

		protected void onProgressUpdate(Integer... progress) {
		}

		protected void onPostExecute(Long result) {
			try {
				dismissProgressDialog();
                pendingPainting = null;

                if (result == -1) {
                    new AlertDialog.Builder(activity)
							.setTitle("")
							.setMessage(UiText.errorMessage)
							.setNegativeButton("OK", new DialogInterface.OnClickListener() {
								// The empty handler leaves the button with only the dialog's
								// default dismissal.
								public void onClick(DialogInterface dialog, int which) {
								}
							})
							.create()
							.show();
                }

                // The listener is called after a failure too, once the alert has been shown.
                if (saveListener != null) {
                    saveListener.onSaveComplete(result == 0);
                }
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}


}
