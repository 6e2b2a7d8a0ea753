/*
 * Runs a painting screen on top of a PaintEngine that is drawn through a PaintView, with an
 * ImageManager for saved paintings and a recovery copy. onCreate wires the views, engine, storage
 * and a main-thread Handler. startupRunnable then waits until the view has a size and
 * handleIntentAction sets up the canvas from the launch action. Menu icons, toolbar buttons, the
 * options menu and picker results all change the engine and then redraw the view. Saves run
 * through ImageManager with the busy flag set, which blocks menus and keys until the save callback
 * clears it, while a timer writes the recovery copy; subclasses supply layout, tools, preferences
 * and some dialogs.
 */
package com.daltalor.studio.paintorcore.paintor;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.ParcelFileDescriptor;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.daltalor.studio.advancecolorpicker.ColorPickerActivity;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;

import ads.AdManager;
import brush.BrushListener;
import device.DeviceUtils;
import license.LicenseCheck;
import network.NetworkCheck;
import paint.PaintEngine;
import app.ralvevex.ImageManager;
import app.photo.ImageUtils;
import res.AnimationIds;
import res.LayoutIds;
import res.MenuIds;
import res.ResourceIds;
import res.Strings;

/**
 * Subclasses must assign settings in initSettings and toolsLayout in one of their init hooks
 * before onCreate reaches its layout steps, because both are dereferenced there with no null
 * check. The class is also its own click listener for the movie buttons and menu icons, and its
 * own key listener for the paint view.
 */
public abstract class PaintorActivity extends Activity implements View.OnClickListener, View.OnKeyListener {

	/**
	 * Static, so every instance in the process shares the running total; onStart reloads it from
	 * preferences and onStop adds the elapsed session to it and stores it again.
	 */
	public static long sessionTime = 0;
	protected String logTag = "Paintor Activity";

	/**
	 * handleIntentAction compares these strings with the launch intent's action: blank, edit and
	 * movie ignore case, while the photo and external actions must match exactly.
	 */
	public static String BLANK_ACTION = "New Blank Canvas";
	public static String PHOTO_ACTION = "Doodle On Photo";
	public static String EDIT_ACTION = "Edit Paint";
	public static String MOVIE_ACTION = "Movie Paint";
	public static String EXTERNAL_ACTION = "Image From Other App";

	static final int[] PAINTING_SIZES = { 1024, 768, 768, 1024, 856, 480, 480, 856, 1280, 800, 800, 1280 };

	protected final int MODE_NONE = 0;
	protected final int MODE_PAINT = 1;
	protected final int MODE_MOVIE = 2;

	/**
	 * Holds one of the MODE_ constants, but the zoom and drag menu items set 3 and 4 and preview
	 * sets 6, so code that checks for painting must compare with MODE_PAINT and not assume only
	 * three states.
	 */
	public int mode = MODE_PAINT;
	protected int backgroundColor = Color.BLACK;

	protected int screenWidth;
	protected int screenHeight;

	protected int paintingWidth;
	protected int paintingHeight;

	protected RelativeLayout mainLayout;

	protected PaintView paintView;
	protected PaintEngine paintEngine;

	protected RelativeLayout movieLayout;

	protected int brushStyle = 0x85;
	protected float brushSize = 8;
	protected int brushColor = Color.RED;
	protected int brushMode = 0x6;
	protected int brushPressure = 0xFF;

	protected ImageView returnButton;
	protected ImageView paintButton;
	protected ImageView playButton;
	protected ImageView stopButton;
	/**
	 * Set from the launch intent in handleIntentAction; closeMovie reads it to finish the activity
	 * after a movie launch, so it stays null until startup has run.
	 */
	protected String currentAction;
	protected int playCount = 0;
	protected boolean rated;
	protected int brushFlow = 0xFF;

	/**
	 * True when the canvas has no background image; refreshCanvas hands it to the subclass's
	 * showCanvas.
	 */
	protected boolean isNewPainting = true;

	protected LinearLayout toolsLayout;

	protected TableRow menuRow;

	/**
	 * When true, handleIntentAction loads the recovery painting whatever the launch action is.
	 */
	protected boolean restoring = false;

	protected Animation slideIn;
	protected Animation slideOut;

	public float dpiX;
	protected float dpiY;
	public float density;
	public ImageManager storage;

	public int defaultBrushStyle = 0x10;

	/**
	 * Set by onPlayToggle from the engine's render state at the moment of the tap.
	 */
	protected boolean paused = false;

	/**
	 * Scale from painting pixels to view pixels: computePaintingSize sets it to 1 or 1.3333334,
	 * and fitPaintingToView replaces it with the fit scale when the sizes differ.
	 */
	public float zoomScale = 1.0f;
	protected RelativeLayout paintLayout;

	protected TextView intervalLabel;

	protected RelativeLayout adContainer;

	protected AdView adView;

	protected boolean isLoading = false;

	protected boolean isSaved = false;

	/**
	 * Chooses the share format in sharePainting: 1 writes JPEG and any other value writes PNG; the
	 * options-menu share item sets it to 2.
	 */
	protected int fileType;

	/**
	 * Created on the main thread in onCreate and set to null in onDestroy; the startup retry, the
	 * auto-save chain and messages from the paint view all go through it.
	 */
	protected Handler handler;

	protected Thread saveThread;

	protected MenuIconAdapter menuAdapter;

	public long sessionStartTime;

	///////////////////////////

	protected final int MENU_ITEM_10 = 10;
	protected final int MENU_ITEM_30 = 30;

	protected final int MENU_PRO = 20;

	protected final int MENU_ZOOM = 100;
	protected final int MENU_DRAG = 120;

	protected final int MENU_ITEM_130 = 130;
	protected final int MENU_ITEM_131 = 131;
	protected final int MENU_ITEM_132 = 132;
	protected final int MENU_ITEM_133 = 133;

	protected final int MENU_ITEM_135 = 135;

	protected final int MENU_RESET = 110;

	///////////////////////////
	protected final int MENU_SAVE = 0;
	protected final int MENU_REFRESH = 1;
	protected final int MENU_BACKGROUND = 40;

	protected final int MENU_SHARE = 50;

	protected final int MENU_CLEAR = 60;

	//////////////////////////

	protected AdManager adManager;

	protected int menuState = 0;

	/**
	 * Reposts itself every 500 ms until the paint view has a non-zero size, because
	 * handleIntentAction and computePaintingSize size the painting from the view. Any exception or
	 * error thrown during setup is printed and swallowed here.
	 */
	protected Runnable startupRunnable = new Runnable() {

		@Override
		public void run() {
			Log.i(PaintorActivity.this.logTag, "delay to create painting");
			try {
				int width = PaintorActivity.this.paintView.getWidth();
				int height = PaintorActivity.this.paintView.getHeight();
				if (width == 0 || height == 0) {
					// the view is not laid out yet, try again later
					PaintorActivity.this.handler.postDelayed(PaintorActivity.this.startupRunnable, 500);
				} else {
					PaintorActivity.this.handleIntentAction();
				}
			} catch (Exception | Error e) {
				e.printStackTrace();
			}
		}
	};

	protected abstract void startMovie();

	protected void onPaintDone() {
	}

	public BrushListener settings;

	public abstract void initSettings();

	public abstract void initLayout();

	public abstract void initTools();

	protected abstract void initViews();

	protected abstract void resetViews();

	protected void logDebug(String tag, String message) {
	}

	/**
	 * Posts one auto-save 30 s ahead; autoSaveRunnable calls this again after each save, so the
	 * chain runs until cancelAutoSave removes the pending post in onPause.
	 */
	public void scheduleAutoSave() {

		handler.postDelayed(autoSaveRunnable, 30000);
	}

	/**
	 * Shortest gap in milliseconds, checked by canShowSaveDialog against lastSaveTime, between one
	 * save and the next save dialog.
	 */
	public long saveInterval = 3000;

	protected long lastSaveTime = 0;

	/**
	 * Set by saveThen and cleared only by clearBusy in the save callbacks. While it is true,
	 * onMenuClick ignores taps, onKeyDown consumes every key and onOptionsItemSelected skips its
	 * own handling.
	 */
	protected boolean busy = false;

	/** True while the tool panels are slid away for the movie. */
	protected boolean panelHidden = false;

	public boolean bottomHalf = false;

	/**
	 * Time of the last share; sharePainting refuses another share within 10 s of it.
	 */
	protected long lastShareTime = 0;

	public void cancelAutoSave() {

		handler.removeCallbacks(autoSaveRunnable);
	}

	/**
	 * create the paint engine with the display dpi
	 */
	public void createPaintEngine() {
		// dpiX and dpiY must already hold the display's values, which describeDisplay fills in as
		// a side effect during initScreenSize in onCreate.
		paintEngine = new PaintEngine(this);
		paintEngine.setDpi(dpiX, dpiY);

	}

	/**
	 * Returns at once when already in movie mode, so a second call does not restart the movie.
	 * Otherwise it sets the mode before startMovie, shows the movie layer, and lets onPlayToggle
	 * choose between playing and pausing from the engine's render state. It then starts rendering
	 * to the view's surface holder.
	 */
	public void enterMovieMode() {
		if (isMovieMode())
			return;

		mode = MODE_MOVIE;
		startMovie();
		showMovieLayer();
		onPlayToggle();
		paintEngine.startRendering(paintView.holder);

		onModeChanged(MODE_MOVIE);
	}

	public boolean isFreeVersion() {

		return !LicenseCheck.isPaid();

	}

	public boolean isMovieMode() {
		return mode == MODE_MOVIE;
	}

	public boolean isSaving() {
		return busy;
	}

	/**
	 * True when recovery data exists.
	 */
	public boolean hasRecovery() {
		return storage.hasRecoveryData();
	}

	protected void onModeChanged(int newMode) {
	}

	/**
	 * go full screen unless the device keeps the status bar.
	 */
	public void setupFullscreen() {
		// Devices that DeviceUtils reports as keeping the status bar keep their window flags
		// unchanged.
		if (!DeviceUtils.keepsStatusBar(this)) {
			Window window = getWindow();
			window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}

	}

	protected void initScreenSize() {
		Display display = getWindowManager().getDefaultDisplay();
		screenWidth = display.getWidth();
		screenHeight = display.getHeight();
		logDebug(logTag, "w, h pixels " + screenWidth + " " + screenHeight);
		// This call matters even though logDebug does nothing here: its argument
		// describeDisplay(this) is always evaluated and fills dpiX, dpiY and density, which
		// createPaintEngine and onCreate read afterwards.
		logDebug(logTag, describeDisplay(this));
	}

	public void initAds() {
		// An exception while finding the ad views or loading the ad is swallowed, so a layout
		// without those views still starts.
		try {
			adView = findViewById(ResourceIds.ad_view);
			adContainer = findViewById(ResourceIds.ad_container);
			adView.setAdListener(new AdListener() {
				@Override
				public void o() {
				}
			});
			AdRequest request = new AdRequest.Builder().build();
			adView.loadAd(request);
		} catch (Exception e) {
		}
	}

	/**
	 * Builds or reuses one menu cell. The icon comes from menuAdapter.icons at the position, and
	 * the cell and its icon both get id 10000 and the adapter item as tag. onClick treats id 10000
	 * as a menu icon and casts the tag to Integer, so the adapter's items must be menu ids.
	 */
	public View getView(int position, View view, ViewGroup parent) {
		logDebug(logTag, "getView " + position);
		ImageView imageview = null;
		if (view == null) {
			// "layout_inflater" is the value of Context.LAYOUT_INFLATER_SERVICE, so this is the
			// system LayoutInflater.
			view = ((LayoutInflater) getSystemService("layout_inflater")).inflate(LayoutIds.menu_item, null);
			imageview = view.findViewById(ResourceIds.menu_icon);
		} else {
			// A reused view's icon no longer has its layout id: it got 10000 below.
			imageview = (ImageView) ((FrameLayout) view).getChildAt(0);
		}
		imageview.setImageResource(menuAdapter.icons[position]);
		imageview.setId(10000);
		imageview.setTag(menuAdapter.getItem(position));
		imageview.setOnClickListener(this);
		view.setId(10000);
		view.setTag(menuAdapter.getItem(position));
		return view;
	}


	public void updatePaintingView() {
		fitPaintingToView();
	}

	public void fitPaintingToView() {
		int viewWidth = paintView.getWidth();
		int viewHeight = paintView.getHeight();
		// When the view and painting sizes match exactly, only zoomScale is reset to 1; the matrix
		// on the view and the engine and settings.scale keep whatever they held before.
		if (viewWidth == paintingWidth && viewHeight == paintingHeight) {
			zoomScale = 1.0f;
		} else {
			Matrix matrix = new Matrix();
			// Scale so the whole painting fits, then centre it. Example: a view of 800x1200 and a
			// painting of 1024x768 give scale = min(0.78125, 1.5625) = 0.78125. The scaled size is
			// 800x600, the half sizes are halfScaledWidth=400 and halfScaledHeight=300, and the
			// translation is (0, 300).
			float scale = Math.min(1.0f * viewWidth / paintingWidth, 1.0f * viewHeight / paintingHeight);
			int halfScaledWidth = (int) (scale * paintingWidth / 2.0f);
			int halfScaledHeight = (int) (scale * paintingHeight / 2.0f);

			int centerX = viewWidth / 2;
			int centerY = viewHeight / 2;
			matrix.setScale(scale, scale);
			matrix.postTranslate(centerX - halfScaledWidth, centerY - halfScaledHeight);
			zoomScale = scale;
			paintView.setPaintingDefaultScaleMatrix(matrix);
			paintEngine.setTransform(matrix);
			paintEngine.setZoom(zoomScale);
			// Keeps the brush listener's scale equal to the engine zoom.
			settings.scale = zoomScale;
		}
	}


	public abstract void onPaintingReady();

	public void showPaintingLayer() {

		toolsLayout.setVisibility(View.GONE);

		movieLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * The error log for being in paint mode already is only a log; the switch back to the tools
	 * goes ahead either way.
	 */
	public void returnToPainting() {
		movieLayout.setVisibility(View.GONE);
		if (mode == MODE_PAINT) {
			Log.e(logTag, "!!!game in darwing mode already");

		}
		toolsLayout.setVisibility(View.VISIBLE);

		mode = MODE_PAINT;
		paintView.redraw(null, false);
	}

	public Bitmap getOverlayBitmap() {
		return null;
	}

	protected void onPlayToggle() {
		// A tap on a playing movie pauses it; the next tap plays on (or replays a finished one).
		paused = paintEngine.renderState == 1;
		// Panels are hidden while the movie plays and shown again while it is paused.
		if (!paused) {
			hidePanels();
			paintEngine.startRendering(paintView.holder);
		} else {
			showPanels();
			paintEngine.pauseRender();
		}
	}

	protected abstract void hidePanels();

	protected abstract void showPanels();

	/**
	 * Hides the movie's paint layer and the interval label, then lets the subclass reset its
	 * views; onCreate calls this only after paintLayout and intervalLabel have been found.
	 */
	protected void resetLayout() {
		paintLayout.setVisibility(View.GONE);
		hideInfoText();
		resetViews();
	}

	/**
	 * The resetToPaint hook runs first, so a subclass can leave any other tool state before the
	 * colour changes; spacing is then set to 1.
	 */
	public void setBrushColor(int color) {

		resetToPaint();

		brushColor = color;
		paintEngine.setBrushColor(color);
		paintEngine.setBrushSpacing(1);
	}

	public abstract void confirmClear();

	protected void hideInfoText() {
		intervalLabel.setVisibility(View.GONE);
	}

	protected void resetMode() {
		mode = MODE_PAINT;
		paintView.reset();
		paintView.redraw(null, false);
	}

	protected void refreshAds() {
	}

	/**
	 * Style and pressure come from settings, but the size is the one held in brushSize, and
	 * spacing is always set to 6 whatever brushMode held before.
	 */
	protected void applyBrushSettings() {
		brushStyle = settings.getBrushStyle();

		brushMode = 6;
		brushPressure = settings.getBrushPressure();
		paintEngine.setBrushType(brushStyle);
		paintEngine.setBrushSize(brushSize);
		paintEngine.setBrushSpacing(brushMode);
		paintEngine.setBrushAlpha(brushPressure);
	}

	/**
	 * The engine returns the rectangle that changed and only that area is redrawn; an exception or
	 * a null rectangle leaves the view untouched.
	 */
	protected void applyUndo() {
		Rect rect = null;
		try {

			rect = paintEngine.undo();
		} catch (Exception e) {
			e.printStackTrace();
			rect = null;
		}
		if (rect != null) {
			paintView.redraw(rect, false);

		}
	}

	/**
	 * Works like applyUndo: only the rectangle the engine reports is redrawn, and a failure or
	 * null result does nothing.
	 */
	protected void applyRedo() {
		Rect rect = null;
		try {

			rect = paintEngine.redo();
		} catch (Exception e) {
			e.printStackTrace();
			rect = null;
		}
		if (rect != null) {
			paintView.redraw(rect, false);

		}
	}

	public boolean canShowSaveDialog() {

		// This gates the save dialog: the painting must have content, and the last save must be
		// more than saveInterval ms ago.
		return !paintEngine.isEmpty() && (System.currentTimeMillis() - lastSaveTime > saveInterval);
	}

	/**
	 * Shows something only when an AdManager exists and NetworkCheck reports a network. onCreate
	 * sets adManager to null, so nothing appears unless a subclass assigns one; any exception is
	 * printed and ignored.
	 */
	protected void showAdvert() {
		try {

			if (adManager != null && NetworkCheck.isAvailable()) {
				adManager.showInterstitial(this);

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Both buttons only dismiss the dialog, and setCancelable(false) stops the back key from
	 * closing it.
	 */
	protected void showFreeVersionDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("PaintJoy Pro");
		builder.setMessage(
				"\nFree version with Ads:\n\nYou may click Ads to hide Ads bar and get bigger canvas.\n\n\n--------------------------------------\n\nPaid version in Google Market:\n\nPaintJoy Pro is avaibale in Google Market now. This paid version features:\n1. Ads-free. It is more kid friendly and you get bigger canvas.\n2. Six more pattern brushes\n3. Save both painting and drawing progress to SD card. You can enjoy the movie of all your drawings at any time you want.\n4. Continue draw with your old drawings. You can work on same painting day by day.\n5. Build-in gallery to select all your paintings.\n\n--------------------------------------\n\nFlickr group to share your drawing:\ngroup: PaintJoy Debut\nhttp://community.example/groups/sketch/\n\n\nContact me for your comments, suggestion, bug report. \n\tcontact@studio.example")
				.setCancelable(false).setPositiveButton("Download", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialoginterface, int i) {
						dialoginterface.cancel();
					}
				}).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialoginterface, int i) {
						dialoginterface.cancel();
					}
				});
		builder.create().show();
	}

	/**
	 * When the view's longer side is over 1500 px, the painting is made smaller than the view by
	 * the factor 1.3333334 and zoomScale keeps that factor. For example, a 1200x1920 view gives a
	 * painting of about 900x1440. Smaller views use the view size at scale 1, and only the large
	 * case raises the touch tolerance to 8.
	 */
	public void computePaintingSize() {
		int width = paintView.getWidth();
		int height = paintView.getHeight();

		zoomScale = 1.0f;
		int largest = Math.max(width, height);

		if (largest > 1500) {
			zoomScale = 1.3333334f;
			paintingWidth = (int) (width / 1.3333334f);
			paintingHeight = (int) (height / 1.3333334f);
			Log.i(logTag, "HD device. painting size is " + paintingWidth + "x" + paintingHeight);

		} else {
			paintingWidth = width;
			paintingHeight = height;

		}
		if (largest > 1500) {
			paintView.setTouchTolerance(8.0f);
		}
	}

	/**
	 * On success the background colour read from the file is stored in preferences under
	 * "background-color", and the painting size is taken from the engine. On failure a load error
	 * dialog appears, a blank canvas sized from the view replaces it, isNewPainting becomes true
	 * and false is returned.
	 */
	protected boolean loadPainting(String name) {
		Log.i(logTag, "load painting " + name);

		paintEngine.setBackground(null);
		if (storage.loadPainting(paintEngine, name)) {
			if (paintEngine != null) {
				paintEngine.copyToStrokeLayer();
				paintEngine.copyToSnapshot();
			}
			backgroundColor = paintEngine.getBackgroundColor();
			SharedPreferences.Editor editor = getPreferences(MODE_PRIVATE).edit();
			editor.putInt("background-color", backgroundColor);
			editor.commit();
			paintingWidth = paintEngine.width;
			paintingHeight = paintEngine.height;
			return true;

		} else {
			System.gc();
			AlertDialog alertdialog = new AlertDialog.Builder(this)
					.setTitle("").setMessage(Strings.load_failed)
					.setNegativeButton(Strings.error_dialog_button, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialoginterface, int i) {
						}
					}).create();
			alertdialog.show();
			computePaintingSize();
			updatePaintingView();
			resizePainting(paintingWidth, paintingHeight);
			isNewPainting = true;
			return false;
		}
	}

	/**
	 * Shows the movie's paint layer together with the current refresh interval.
	 */
	protected void showMovieLayer() {
		paintLayout.setVisibility(View.VISIBLE);
		updateIntervalLabel();
	}

	@Override
	public boolean onKey(View view, int keyCode, KeyEvent event) {
		return false;
	}

	public void resetToPaint() {
	}

	protected void resumeMovie() {
		paintEngine.startRendering(paintView.holder);
		onModeChanged(MODE_MOVIE);
	}

	protected void exitMovie() {
		closeMovie();
		onModeChanged(MODE_NONE);
	}

	/**
	 * Does nothing outside movie mode. Otherwise it stops rendering and returns to paint mode, but
	 * a session started with MOVIE_ACTION finishes the activity in place of going back to the
	 * canvas. Any exception is swallowed.
	 */
	public void closeMovie() {
		try {
			if (!isMovieMode()) {
				return;
			}
			if (isMovieMode()) {
				if (paintEngine != null) {
					paintEngine.stopRendering();
				}
				mode = MODE_PAINT;
				if (currentAction.equalsIgnoreCase(MOVIE_ACTION)) {
					finish();
					return;
				}
			}
			resetLayout();
			resetViews();

			paintView.redraw(null, false);
		} catch (Exception e) {
		}
	}

	/**
	 * The label is the engine's refresh interval after an "x", so an interval of 2 shows "x2".
	 */
	protected void updateIntervalLabel() {
		String s = "x" + paintEngine.getRefreshInterval();
		intervalLabel.setText(s);
		intervalLabel.setVisibility(View.VISIBLE);
	}

	protected abstract void onColorPicked(int color, boolean mixMode);

	/** The eye dropper's colour becomes the brush colour. */
	public void onColorPicked(int color) {
		setBrushColor(color);
	}

	/**
	 * Showing the dropper enters preview mode (mode 6) and hiding it returns to paint mode.
	 */
	public void showEyeDropper(boolean show) {
		setPreviewMode(show);
	}

	/** Called when a touch starts a stroke, which ends any panel left open. */
	public void onStrokeStart() {
	}

	/** A second finger turns the stroke the first one began into a zoom: that stroke is dropped. */
	protected void onZoomStart() {
		paintEngine.flushStroke(new Canvas());
	}

	/** The surface is gone, so a running movie cannot go on drawing into it. */
	public void onSurfaceDestroyed() {
		closeMovie();
	}

	/** Routes a toolbar icon, known by its drawable id, like the menu entry of that id. */
	protected void onToolbarIcon(int iconId) {
		onMenuClick(iconId);
	}

	/** Switches the brush between mix mode (6) and plain mode (4). */
	protected void setBrushMode() {
		brushMode = paintEngine.brushSpacing == 6 ? 4 : 6;
		paintEngine.setBrushSpacing(brushMode);
	}

	protected abstract void savePreferences();

	protected void onSaveState(Bundle bundle) {
	}

	protected abstract void restorePreferences();

	protected void onRestoreState(Bundle bundle) {
	}

	public String describeDisplay(Context context) {
		DisplayMetrics metrics = context.getApplicationContext().getResources().getDisplayMetrics();
		int width = metrics.widthPixels;
		int height = metrics.heightPixels;
		float density = metrics.density;
		float dpix = metrics.xdpi;
		float dpiy = metrics.ydpi;

		// These assignments are what lasts from this method; the returned text only feeds a log
		// call.
		dpiX = dpix;
		dpiY = dpiy;

		this.density = density;
		String s = "";
		s = s + "The absolute width:" + String.valueOf(width) + "pixels\n";
		String s1 = s + "The absolute heightin:" + String.valueOf(height) + "pixels\n";
		s1 = s1 + "The logical density of the display.:" + String.valueOf(density) + "\n";
		s1 = s1 + "X dimension :" + String.valueOf(dpix) + "pixels per inch\n";
		s1 = s1 + "Y dimension :" + String.valueOf(dpiy) + "pixels per inch\n";
		return s1;
	}

	public void findPaintView() {
		paintView = findViewById(ResourceIds.paint_view);
	}

	protected abstract void showCanvas(boolean isPickColor);

	public abstract String getPaintingName();

	/**
	 * The handler calls this for message 238 with the progress in arg1; the bar's range is set to
	 * 0 to 100 in onCreate.
	 */
	public void setProgressValue(int progress) {
		((ProgressBar) findViewById(ResourceIds.progress_bar)).setProgress(progress);
	}

	/**
	 * Returns null when the uri cannot be opened. Otherwise the paint view's current size is the
	 * target for the scaled load, so the view must already be laid out.
	 */
	public Bitmap decodeUri(Uri uri) {
		ParcelFileDescriptor pfd = ImageUtils.openDescriptor(this, uri);
		if (pfd != null) {

			return ImageUtils.loadScaledBitmap(pfd, paintView.getWidth(), paintView.getHeight());
		}
		return null;
	}

	/**
	 * The picked colour comes back through onActivityResult as request 300 under "color-selected";
	 * "for_brush" is false and the current background colour is passed in.
	 */
	protected void openColorPicker() {
		Intent intent = new Intent();
		intent.setClass(this, ColorPickerActivity.class);
		intent.putExtra("for_brush", false);

		intent.putExtra("current_color", backgroundColor);
		startActivityForResult(intent, 300);
	}

	/**
	 * The result comes back as request 200, with the current brush colour and pressure passed in
	 * as the starting values.
	 */
	protected void openBrushPicker() {
		Intent intent = new Intent();
		intent.setClass(this, ColorPickerActivity.class);
		intent.putExtra("for_brush", true);
		intent.putExtra("current_color", brushColor);
		intent.putExtra("current-alpha", brushPressure);
		startActivityForResult(intent, 200);
	}

	/**
	 * The preferences key is spelled "sesstion-time" here and in stopSessionTimer; both must stay
	 * the same for the total to carry over.
	 */
	public void startSessionTimer() {
		sessionStartTime = System.currentTimeMillis();
		sessionTime = getPreferences(MODE_PRIVATE).getLong("sesstion-time", 0L);
		Log.i(logTag, "onStart:game duration " + sessionTime);
	}

	/**
	 * Adds the time since onStart to the stored total. For example, a stored 60000 ms plus a 5000
	 * ms session saves 65000.
	 */
	public void stopSessionTimer() {
		long elapsed = System.currentTimeMillis() - sessionStartTime;
		sessionTime += elapsed;
		SharedPreferences.Editor editor = getPreferences(MODE_PRIVATE).edit();
		editor.putLong("sesstion-time", sessionTime);
		editor.commit();
		Log.i(logTag, "onStop:game duration " + sessionTime);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		String logMessage = "";
		super.onActivityResult(requestCode, resultCode, intent);
		// The request codes are: 2 loads a saved painting by file
		// name, 100 brush settings, 200 brush color (from openBrushPicker), 300 background color
		// (from openColorPicker), 400 a background image.
		if (requestCode == 2) {
			if (resultCode == Activity.RESULT_OK) {

				// The picked painting replaces the canvas, so the old recovery copy is deleted
				// before the load, and the loaded background colour is then persisted through
				// savePreferences.
				Bundle bundle = intent.getExtras();

				deleteRecovery();

				paintEngine.setBackground(null);
				paintEngine.clear();
				storage.loadPainting(paintEngine, bundle.getString("file_name"));
				paintView.invalidate();

				backgroundColor = paintEngine.getBackgroundColor();
				savePreferences();

				onBackgroundChanged();

				logMessage = "pick image: " + bundle.getString("file_name");
			} else {
				logMessage = "pick image: no image selected";
			}
			logDebug(logTag, logMessage);
			return;
		}

		if (requestCode == 100) {
			if (resultCode == Activity.RESULT_OK) {

				// Style 16 is used when the picker returns no style extra.
				brushStyle = intent.getIntExtra("Brush Style", 16);

				// Style 112 takes only the size; color, pressure and flow keep their current
				// values.
				if (brushStyle == 112) {
					brushSize = intent.getFloatExtra("Brush Size", 10.0f);
				} else {
					brushColor = intent.getIntExtra("Brush Color", Color.RED);
					brushSize = intent.getFloatExtra("Brush Size", 10.0f);
					brushPressure = intent.getIntExtra("Brush Pressure", 255);
					brushFlow = intent.getIntExtra("Brush Flow", 255);
				}
				savePreferences();
				logMessage = "Brush Picker return with OK";
			} else {
				logMessage = "Brush Picker return with Cancel";
			}
			logDebug(logTag, logMessage);
			return;
		}
		if (requestCode == 200) {
			logDebug(logTag, "SELECT_BRUSH_COLOR_REQUEST  return");
			if (resultCode != Activity.RESULT_OK) {
				return;
			}

			// The kid-mode flag is passed as the mixMode argument of the subclass's onColorPicked;
			// brushColor is logged afterwards, so the log shows any change the subclass made.
			int picked = intent.getIntExtra("color-selected", Color.RED);
			boolean kidMode = intent.getBooleanExtra("Brush Kid Mode", false);
			onColorPicked(picked, kidMode);

			savePreferences();
			logDebug(logTag, "get color from picker " + brushColor);
		} else {
			if (requestCode == 300) {
				if (resultCode == Activity.RESULT_OK) {
					// This log runs before the assignment below, so it prints the old background
					// colour.
					logDebug(logTag, "get background from picker " + backgroundColor);

					backgroundColor = intent.getIntExtra("color-selected", Color.RED);
					savePreferences();
					// The background image is cleared both before and after the colour is set and
					// the canvas is wiped, so a new background colour starts a fresh painting; the
					// recovery copy is deleted to match.
					paintEngine.setBackground(null);
					paintEngine.setBackgroundColor(backgroundColor);
					paintEngine.setBackground(null);
					paintEngine.clear();
					paintView.redraw(null, false);
					deleteRecovery();
					onBackgroundChanged();
				}
				return;
			}
			if (requestCode == 400) {
				logDebug(logTag, "get background from album ");
				if (resultCode == Activity.RESULT_OK) {
					Bitmap bitmap = null;
					try {
						// White is stored before decoding, so preferences hold white even when the
						// image then fails to load.
						backgroundColor = Color.WHITE;
						SharedPreferences.Editor editor = getPreferences(MODE_PRIVATE).edit();
						editor.putInt("background-color", backgroundColor);
						editor.commit();
						Uri uri = intent.getData();
						ParcelFileDescriptor pfd = ImageUtils.openDescriptor(this, uri);
						if (pfd != null) {

							// The image is scaled to the engine's current painting size, not the
							// view size.
							bitmap = ImageUtils.loadScaledBitmap(pfd, paintEngine.width, paintEngine.height);
						}
						if (bitmap != null) {
							paintEngine.setBackground(bitmap);
							paintEngine.clear();
							paintView.redraw(null, false);
							deleteRecovery();
							onBackgroundChanged();

						} else {
							Toast toast = Toast
									.makeText(this, "Sorry, fail to handle this image.", Toast.LENGTH_SHORT);
							toast.show();
						}

					} catch (OutOfMemoryError e) {
						// The out-of-memory dialog finishes the activity when its button is
						// pressed.
						showOutOfMemory();
					} catch (NullPointerException npe) {

						Toast toast = Toast.makeText(this, "Unable to handle this image", Toast.LENGTH_LONG);
						toast.show();
					}
				}
			}
		}
	}

	protected void onBackgroundChanged() {
	}

	/**
	 * Only backgroundColor changes here; the engine is not touched, as the toast tells the user.
	 */
	protected void pickBackgroundColor() {

		final CharSequence[] colors = { "White", "Black" };

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Pick Background Color");
		builder.setItems(colors, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int item) {
				Toast.makeText(getApplicationContext(), colors[item] + " background will take effect from next painting",
						Toast.LENGTH_SHORT).show();
				switch (item) {
				case 0:

					backgroundColor = Color.WHITE;

					break;

				case 1:
					backgroundColor = Color.BLACK;

					break;

				}
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Runs once the view has a size. With restoring set, or with recovery data on a blank launch,
	 * the recovery painting is loaded and pristine is set when it is empty. Edit and movie load
	 * the named painting, and movie then opens playback. Blank sizes a new canvas from the view,
	 * photo and external decode the intent's uri, and any other action only redraws.
	 */
	protected void handleIntentAction() {
		Intent intent = getIntent();
		String action = intent.getAction();
		currentAction = action;
		String name = null;
		if (restoring || (hasRecovery() && action.equalsIgnoreCase(BLANK_ACTION))) {
			name = "recovery";
			loadPainting(name);
			paintEngine.pristine = paintEngine.isEmpty();
			updatePaintingView();

			isNewPainting = !paintEngine.hasBackground();
			paintEngine.setHook(settings);
			paintEngine.setHandler(handler);

			paintView.redraw(null, false);

		} else if (action.equalsIgnoreCase(EDIT_ACTION)) {

			name = intent.getStringExtra("paint_name");
			loadPainting(name);

			updatePaintingView();

			isNewPainting = !paintEngine.hasBackground();
			paintEngine.setHook(settings);
			paintEngine.setHandler(handler);

			paintView.redraw(null, false);

		} else if (action.equalsIgnoreCase(MOVIE_ACTION)) {

			name = intent.getStringExtra("paint_name");
			loadPainting(name);
			updatePaintingView();
			paintEngine.setHook(settings);
			paintEngine.setHandler(handler);

			// Goes through onMenuClick, so while a save is running the movie does not open.
			onMenuClick(MenuIds.menu_movie);
		} else if (action.equalsIgnoreCase(BLANK_ACTION)) {
			computePaintingSize();
			updatePaintingView();
			resizePainting(paintingWidth, paintingHeight);

			isNewPainting = true;
			paintView.redraw(null, false);
		} else if (action.equals(PHOTO_ACTION) || action.equals(EXTERNAL_ACTION)) {
			Uri uri = intent.getData();
			loadImageFromUri(uri);

		} else {
			paintView.redraw(null, false);
		}
	}

	/**
	 * Mode 6 is outside the MODE_ constants; turning preview off always returns to paint mode.
	 */
	public void setPreviewMode(boolean preview) {
		if (preview) {
			mode = 6;
			paintEngine.getFinalBitmap();

			paintView.recenter();
		} else {
			mode = MODE_PAINT;
		}
	}

	/**
	 * Each failure path (an exception, an error or a null bitmap) leaves a blank canvas sized from
	 * the view and shows the load error dialog.
	 */
	protected void loadImageFromUri(Uri uri) {
		Bitmap bitmap = null;

		backgroundColor = Color.WHITE;
		SharedPreferences.Editor editor = getPreferences(MODE_PRIVATE).edit();
		editor.putInt("background-color", backgroundColor);
		editor.commit();
		try {
			bitmap = decodeUri(uri);
		} catch (Exception ex) {
			ex.printStackTrace();
			computePaintingSize();
			updatePaintingView();
			resizePainting(paintingWidth, paintingHeight);
			isNewPainting = true;
			paintView.redraw(null, false);

			AlertDialog errorDialog = new AlertDialog.Builder(this)
					.setTitle("")
					.setMessage(Strings.load_failed)

					.setNegativeButton(Strings.error_dialog_button, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialoginterface, int i) {
						}
					}).create();
			errorDialog.show();
			return;
		} catch (Error er) {
			er.printStackTrace();
			computePaintingSize();
			updatePaintingView();
			resizePainting(paintingWidth, paintingHeight);

			isNewPainting = true;
			paintView.redraw(null, false);

			AlertDialog errorDialog = new AlertDialog.Builder(this)
					.setTitle("")
					.setMessage(Strings.load_failed)

					.setNegativeButton(Strings.error_dialog_button, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialoginterface, int i) {
						}
					}).create();
			errorDialog.show();
			return;
		}
		if (bitmap == null) {
			computePaintingSize();
			updatePaintingView();
			resizePainting(paintingWidth, paintingHeight);
			isNewPainting = true;
			paintView.redraw(null, false);


			AlertDialog errorDialog = new AlertDialog.Builder(this)
					.setTitle("")
					.setMessage(Strings.load_failed)

					.setNegativeButton(Strings.error_dialog_button, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialoginterface, int i) {
						}
					}).create();
			errorDialog.show();

			return;
		}

		// The painting takes the bitmap's size. resizePainting runs before updatePaintingView so
		// the fit uses the new size, and the background is set after the resize because a
		// successful resize clears the engine.
		paintingWidth = bitmap.getWidth();
		paintingHeight = bitmap.getHeight();
		resizePainting(paintingWidth, paintingHeight);
		updatePaintingView();
		isNewPainting = false;
		paintEngine.setBackground(bitmap);
		paintEngine.clear();
		paintView.redraw(null, false);

	}

	/**
	 * Outside paint mode the first tap only returns to paint mode. In paint mode, when settings
	 * reports strokes the subclass's confirmClear runs; otherwise the brush settings are applied.
	 */
	protected void onBrushMenu() {
		if (mode != MODE_PAINT) {
			onPaintDone();
			mode = MODE_PAINT;

			paintView.redraw(null, false);
			return;
		} else if (settings.hasStrokes()) {
			confirmClear();
		} else {
			applyBrushSettings();
		}
	}

	protected void pickBrushColor() {
		if (mode != MODE_PAINT) {
			onPaintDone();
			mode = MODE_PAINT;
			paintView.redraw(null, false);
		}
		openBrushPicker();
	}

	/**
	 * Hook and handler are attached again whether or not the engine allocated. Only a successful
	 * allocation clears the canvas, and with recovery data present the background comes from
	 * getOverlayBitmap, which returns null unless overridden.
	 */
	protected boolean resizePainting(int width, int height) {
		Log.i(logTag, "painting size: " + width + "," + height);

		try {
			boolean allocated = paintEngine.resize(width, height);

			paintEngine.setHook(settings);
			paintEngine.setHandler(handler);
			// Out of memory shows the quit dialog and returns false; any other exception also
			// returns false silently.
			if (allocated) {
				paintEngine.clear();

				if (hasRecovery()) {
					paintEngine.setBackground(getOverlayBitmap());
				}
			}
			return allocated;
		} catch (OutOfMemoryError ex) {
			showOutOfMemory();
			return false;
		} catch (Exception e) {
			return false;
		}
	}

	public abstract void handleOtherMessage(Message message);

	/**
	 * Ignored while a save is running. Each MenuIds id leads to one handler, and an id that
	 * matches none does nothing.
	 */
	protected void onMenuClick(int menuId) {
		logDebug(logTag, "Clikc menu " + menuId);
		if (isSaving()) {
			return;
		}

		if (menuId == MenuIds.menu_new) {
			confirmNewPainting();
		} else if (menuId == MenuIds.menu_brush) {
			onBrushMenu();
		} else if (menuId == MenuIds.menu_color) {
			pickBrushColor();
		} else if (menuId == MenuIds.menu_movie) {
			openMovie();
		} else if (menuId == MenuIds.menu_crop) {
			onUndoMenu();
		} else if (menuId == MenuIds.menu_undo) {
			redo();
		} else if (menuId == MenuIds.menu_preview) {
			setPreviewMode(true);
		} else if (menuId == MenuIds.menu_save) {
			onSaveMenu();
		} else if (menuId == MenuIds.menu_share) {
			onShareMenu();
		}
	}

	protected void onUndoMenu() {
		applyUndo();
	}

	protected void redo() {
		applyRedo();
	}

	protected void onSaveMenu() {
		showSaveDialog();
	}

	/**
	 * Empty paintings are not shared, and the format is whatever fileType was last set to.
	 */
	protected void onShareMenu() {
		if (!paintEngine.isEmpty()) {
			showShareDialog();
		}
	}

	/**
	 * Leaves any other mode first. An empty or pristine painting is replaced at once; otherwise
	 * the discard dialog offers save then new, discard or cancel.
	 */
	protected void confirmNewPainting() {
		if (mode != MODE_PAINT) {
			onPaintDone();
			mode = MODE_PAINT;
		}
		if (paintEngine.isEmpty()) {
			refreshCanvas();
			return;
		} else {
			if (!paintEngine.isPristine()) {
				showDiscardDialog();
				return;
			} else {
				refreshCanvas();
				return;
			}
		}
	}

	protected void showDiscardDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setTitle(Strings.new_painting_title);
		builder.setMessage(Strings.new_painting_message).setCancelable(true)
				.setPositiveButton(Strings.save_button, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialoginterface, int i) {
						saveAndNew();
					}
				}).setNeutralButton(Strings.discard_button, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialoginterface, int i) {
						refreshCanvas();
					}
				}).setNegativeButton(Strings.cancel_button, null);

		builder.create().show();
	}

	protected void refreshCanvas() {
		showCanvas(isNewPainting);
	}

	/**
	 * Returns without a dialog when canShowSaveDialog refuses; confirming starts saveThenContinue.
	 */
	protected void showSaveDialog() {
		if (!canShowSaveDialog()) {
			return;
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setTitle(null);
		builder.setMessage(Strings.save_message).setCancelable(true)
				.setPositiveButton(Strings.confirm_button, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialoginterface, int i) {
						saveThenContinue();
					}
				}).setNegativeButton(Strings.deny_button, null);

		builder.create().show();
	}

	protected void showShareDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setTitle(null);
		builder.setMessage(Strings.share_message).setCancelable(true)
				.setPositiveButton(Strings.confirm_button, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialoginterface, int i) {
						sharePainting();
					}
				}).setNegativeButton(Strings.deny_button, null);

		builder.create().show();
	}

	/**
	 * With unsaved changes the dialog offers save and exit, exit without saving, or cancel. When
	 * pristine, exiting also deletes the recovery copy, so the next blank launch starts empty.
	 */
	protected void showExitDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setTitle(Strings.exit_title);

		if (!paintEngine.isPristine()) {

			builder.setMessage(Strings.exit_unsaved_message).setCancelable(true)
					.setPositiveButton(Strings.save_and_exit_button, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialoginterface, int i) {
							saveAndExit();
						}
					}).setNeutralButton(Strings.exit_without_saving_button, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialoginterface, int i) {
							finish();
						}
					}).setNegativeButton(Strings.exit_cancel_button, null);
		} else {
			builder.setMessage(Strings.exit_saved_message).setCancelable(true)
					.setPositiveButton(Strings.exit_button, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialoginterface, int i) {
							deleteRecovery();
							finish();
						}
					}).setNeutralButton(Strings.exit_cancel_button, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialoginterface, int i) {
						}
					});
		}

		builder.create().show();
	}

	protected void showPaidThanks() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setTitle("Paint Joy Pro");

		builder.setMessage(
				"Thank you for purchasing PaintJoy Pro, which is the paid version of PaintJoy! \n\nI'm keeping enhancing PaintJoy Pro to support more features, such as more brushes, zoom in/out etc. \n\n\nShould you have any comments, suggestion or bug report, please contact me via \n\n\tcontact@studio.example")
				.setCancelable(false)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialoginterface, int i) {
						dialoginterface.cancel();
					}
				});

		builder.create().show();
	}

	/**
	 * The dialog cannot be cancelled, and its only button closes the activity.
	 */
	public void showOutOfMemory() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setTitle("Sorry!")
				.setMessage(
						"Ops, game has to quit as system free memory is not enough. "
								+ "Please try to close a few app to free some memory, then try again.")
				.setCancelable(false)
				.setNegativeButton("OK", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialoginterface, int i) {
						dialoginterface.cancel();
						finish();
					}
				});

		builder.create().show();
	}

	protected void pauseMovie() {
		paintEngine.pauseRender();
		onModeChanged(MODE_PAINT);
	}

	/**
	 * The first attempt comes 500 ms after onCreate; startupRunnable then reposts itself until the
	 * view has a size.
	 */
	protected void scheduleStartup(Bundle bundle) {

		handler.postDelayed(startupRunnable, 500);

	}

	/**
	 * In movie mode nothing is saved and the check comes back after 20 s. Otherwise the recovery
	 * copy is written on a new thread and the next run is posted 30 s ahead.
	 */
	protected Runnable autoSaveRunnable = new Runnable() {

		@Override
		public void run() {
			if (mode == MODE_MOVIE) {
				handler.postDelayed(autoSaveRunnable, 20000);
				return;
			} else {
				saveRecoveryAsync();
				scheduleAutoSave();
			}
		}
	};
	/**
	 * Runs on a thread of its own and reads the engine from there; any exception is swallowed.
	 */
	protected Runnable recoveryRunnable = new Runnable() {

		@Override
		public void run() {
			try {
				Log.i(logTag, "save recovery");
				storage.saveRecovery(paintEngine);
			} catch (Exception exception) {
			}
		}
	};

	public void saveRecovery() {
		saveRecoveryAsync();
	}

	public void saveRecoveryAsync() {

		new Thread(recoveryRunnable).start();
	}

	protected boolean sharePending = false;
	protected boolean restorePending = false;
	protected boolean previewPending = false;
	protected boolean dialogShown = false;
	protected boolean adsShown = false;
	protected boolean movieStarted = false;
	protected boolean previewStarted = false;
	protected boolean previewDone = false;

	protected int autoSaveDelay = 20000; // 20 seconds

	protected boolean stopRequested = false;
	public boolean waitingForSave = false;

	/**
	 * The callback is registered before saveAsync starts, so it is in place when the save
	 * completes. Each callback must call clearBusy, since nothing else resets the busy flag that
	 * blocks menus and keys.
	 */
	public void saveThen(ImageManager.SaveCallback callback) {
		setBusy();
		// This is recorded before the save starts, so canShowSaveDialog refuses a new save dialog
		// for saveInterval (3000 ms) afterwards.
		lastSaveTime = System.currentTimeMillis();
		storage.setSaveListener(callback);
		storage.saveAsync(paintEngine);
	}

	/**
	 * pristine follows the result, so a failed save leaves the painting marked as changed; an
	 * advert is offered only after success.
	 */
	public void saveThenContinue() {
		saveThen(new ImageManager.SaveCallback() {

			@Override
			public void onSaveComplete(boolean success) {
				clearBusy();
				paintEngine.pristine = success;
				if (success) {
					showAdvert();
				}
			}
		});
	}

	Runnable adDaemon = new Runnable() {
		@Override
		public void run() {
			Log.i(logTag, "Ads daemon");
		}
	};

	/**
	 * An empty or pristine painting exits without saving. Otherwise the activity finishes once the
	 * save completes whatever the result, but the recovery copy is deleted only when the save
	 * succeeded.
	 */
	public void saveAndExit() {

		if (paintEngine.isEmpty()) {
			finish();
			return;
		}
		if (paintEngine.isPristine()) {
			finish();
			return;
		}
		saveThen(new ImageManager.SaveCallback() {

			@Override
			public void onSaveComplete(boolean success) {
				paintEngine.pristine = success;
				clearBusy();
				if (success) {
					deleteRecovery();
				}
				finish();
			}
		});
	}

	/**
	 * After a successful save the canvas is replaced; after a failure the painting stays and only
	 * the busy flag is cleared.
	 */
	public void saveAndNew() {
		saveThen(new ImageManager.SaveCallback() {

			@Override
			public void onSaveComplete(boolean success) {
				paintEngine.pristine = success;
				clearBusy();
				if (success) {
					refreshCanvas();
					showAdvert();
				}
			}
		});
	}

	/**
	 * Deleting the recovery data makes hasRecovery false, so the next blank launch starts an
	 * empty canvas. Failures are ignored.
	 */
	public void deleteRecovery() {

		try {
			storage.deleteRecovery();
		} catch (Exception e) {
		}
	}

	protected void setBusy() {
		busy = true;
	}

	protected void clearBusy() {
		busy = false;
	}

	/**
	 * Returns at once when no thread is held. Otherwise stopRequested is raised and the caller
	 * blocks until the thread ends, joining again after each interrupt.
	 */
	protected void stopSaveThread() {
		if (saveThread == null) {
			return;
		}
		boolean retry = true;
		stopRequested = true;
		while (retry) {
			try {
				saveThread.join();
				retry = false;
			} catch (InterruptedException e) {
			}
		}
		saveThread = null;
	}

	protected void openMovie() {

		stopButton.setVisibility(View.GONE);
		toolsLayout.setVisibility(View.GONE);
		if (mode != MODE_PAINT) {
			mode = MODE_PAINT;
			onPaintDone();
		}

		paintView.reset();
		enterMovieMode();

	}

	/**
	 * Nothing happens for an empty painting, within 10 s of the last share, or when the share file
	 * cannot be written. The final bitmap is written as JPEG or PNG and offered through a chooser.
	 */
	protected void sharePainting() {
		if (paintEngine.isEmpty()) {
			return;
		}
		if (System.currentTimeMillis() - lastShareTime <= 10 * 1000) { // check in 10 seconds.
			return;
		}
		lastShareTime = System.currentTimeMillis();
		Bitmap bm = paintEngine.getFinalBitmap();
		File file;
		if (fileType == 1) {
			file = storage.saveJpegForShare(bm);
		} else {
			file = storage.savePngForShare(bm);
		}
		if (file == null)
			return;

		// FileProvider needs a provider declared with the authority of the package name plus
		// ".provider"; the intent below grants the receiving app read access to this uri.
		Uri uri = FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".provider", file);

		try {
			String title = getPaintingName();
			Intent shareIntent = new Intent();
			shareIntent.setAction(Intent.ACTION_SEND);

			String type = fileType == 1 ? "image/jpeg" : "image/png";
			shareIntent.setType(type);

			shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
			shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			startActivity(Intent.createChooser(shareIntent, "Share Painting"));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public boolean isFreeVersionCheck() {
		return isFreeVersion();
	}

	/**
	 * Does the same switch as returnToPainting but also resets the paint view first.
	 */
	public void showPaintingMode() {

		movieLayout.setVisibility(View.GONE);
		toolsLayout.setVisibility(View.VISIBLE);
		if (mode == MODE_PAINT) {
			Log.e(logTag, "!!!game in darwing mode already");

		}

		mode = MODE_PAINT;

		paintView.reset();

		paintView.redraw(null, false);
	}

	protected void increaseInterval() {
		paintEngine.increaseRefreshInterval();
		updateIntervalLabel();
	}

	protected void decreaseInterval() {
		paintEngine.decreaseRefreshInterval();
		updateIntervalLabel();
	}

	public PaintorActivity() {
	}

	@Override
	public void onClick(View view) {
		// 10000 is the id getView gives to menu cells and icons, and their tag carries the menu
		// id.
		if (view.getId() == 10000) {
			onMenuClick((Integer) view.getTag());
		} else if (view.getId() == ResourceIds.play_button) {
			onPlayToggle();
		} else if (view.getId() == ResourceIds.return_button) {
			returnToPainting();
		} else if (view.getId() == ResourceIds.paint_button) {
			showPaintingMode();
		} else if (view.getId() == ResourceIds.interval_up_button) {
			increaseInterval();
		} else if (view.getId() == ResourceIds.interval_down_button) {
			decreaseInterval();
		} else if (view.getId() == ResourceIds.pause_button) {
			pauseMovie();
		} else if (view.getId() == ResourceIds.start_button) {
			resumeMovie();
		} else if (view.getId() == ResourceIds.exit_button) {
			exitMovie();
		}
	}

	@Override
	public void onCreate(Bundle bundle) {
		// Order matters below: the screen and settings are set up before the layout, views are
		// found before use, and the handler exists before startup is scheduled.
		Log.i(logTag, "onCreate");
		super.onCreate(bundle);
		// Must run before any content view is set, so it comes ahead of initLayout.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setupFullscreen();
		initScreenSize();
		initSettings();
		// settings was just assigned by initSettings, and density was filled in by initScreenSize.
		settings.density = density;
		brushMode = settings.getBrushMode();
		initLayout();
		findPaintView();
		mainLayout = findViewById(ResourceIds.main_layout);
		movieLayout = findViewById(ResourceIds.movie_layout);
		returnButton = findViewById(ResourceIds.return_button);
		returnButton.setOnClickListener(this);
		paintButton = findViewById(ResourceIds.paint_button);
		paintButton.setOnClickListener(this);
		storage = new ImageManager(this);
		// Created after initScreenSize, so the engine gets the display's dpi.
		createPaintEngine();
		paintView.scale = density;
		paintView.setPainting(paintEngine);
		paintView.setOnKeyListener(this);
		intervalLabel = findViewById(ResourceIds.zoom_label);
		initViews();
		playButton = findViewById(ResourceIds.play_button);
		playButton.setOnClickListener(this);
		stopButton = findViewById(ResourceIds.stop_button);
		paintLayout = findViewById(ResourceIds.paint_layout);
		findViewById(ResourceIds.interval_up_button).setOnClickListener(this);
		findViewById(ResourceIds.interval_down_button).setOnClickListener(this);
		findViewById(ResourceIds.pause_button).setOnClickListener(this);
		findViewById(ResourceIds.exit_button).setOnClickListener(this);
		findViewById(ResourceIds.start_button).setOnClickListener(this);
		ProgressBar bar = findViewById(ResourceIds.progress_bar);
		bar.setMax(100);
		bar.setProgress(0);
		bar.setIndeterminate(false);
		onModeChanged(MODE_NONE);
		// Needs paintLayout and intervalLabel, both found above.
		resetLayout();
		onPaintDone();
		toolsLayout.bringToFront();
		paintLayout.bringToFront();
		movieLayout.bringToFront();
		movieLayout.setVisibility(View.GONE);
		if (LicenseCheck.isPaid() && DeviceUtils.isPlayEnabled(this)) {
			playButton.setVisibility(View.VISIBLE);
		}
		initAds();
		adManager = null;
		if (!LicenseCheck.isPaid()) {
			isFreeVersion();
		}
		if (bundle != null) {
			logDebug(logTag, "try to restore status");
			onRestoreState(bundle);
		}
		if (!LicenseCheck.isPaid()) {
			SharedPreferences preferences = getPreferences(MODE_PRIVATE);
			// For the free version each create adds one to the stored count, which onDestroy
			// writes back.
			playCount = preferences.getInt("play_number", 0) + 1;
			rated = preferences.getBoolean("israted", false);
		}
		// Created before scheduleStartup and before the paint view gets it, since both post
		// through it.
		handler = new Handler() {
			@Override
			public void handleMessage(Message message) {
				try {
					int what = message.what;
					// 238: progress, 221: hide hint, 255: show panels, 254: redraw
					if (what == 238) {
						setProgressValue(message.arg1);
					} else if (what == 221) {
						stopButton.setVisibility(View.GONE);
					} else if (what == 255) {
						showPanels();
					} else if (what == 254) {
						paintView.redraw(null, false);
					} else if (what != 192 && what != 194) {
						handleOtherMessage(message);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		paintView.handler = handler;
		scheduleStartup(bundle);
		// Message 221 hides the stop button 5 s after creation.
		handler.sendEmptyMessageDelayed(221, 5000);
		slideIn = AnimationUtils.loadAnimation(getApplicationContext(), AnimationIds.slide_in);
		slideOut = AnimationUtils.loadAnimation(getApplicationContext(), AnimationIds.slide_out);
		initTools();
	}

	/**
	 * Only the share item is added here; the other MENU_ ids are matched in onOptionsItemSelected.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		menu.add(0, MENU_SHARE, 0, Strings.share_menu).setIcon(MenuIds.ic_share);
		return true;
	}

	/**
	 * Releases the engine and storage and drops the views. Queued 192 and 194 messages are removed
	 * before the handler is set to null, and playCount is stored last.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		SharedPreferences.Editor editor = getPreferences(MODE_PRIVATE).edit();
		menuRow = null;
		if (adView != null) {
			((RelativeLayout) findViewById(ResourceIds.ad_container)).removeView(adView);
			adView.a();
			adView = null;
		}
		if (paintEngine != null) {
			paintEngine.recycle();
			paintEngine = null;
		}
		storage.release();
		storage = null;
		adContainer = null;
		toolsLayout = null;
		movieLayout = null;
		paintLayout = null;
		adManager = null;
		handler.removeMessages(192);
		handler.removeMessages(194);
		handler = null;
		editor.putInt("play_number", playCount);
		editor.commit();
		System.gc();
	}

	/**
	 * While saving, every key is consumed. The menu key is left unhandled, back closes a movie or
	 * opens the exit dialog, and all other keys go to super but still report as handled.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		logDebug(logTag, "key down");
		if (isSaving()) {
			return true;
		}
		if (keyCode == KeyEvent.KEYCODE_MENU && event.getAction() == KeyEvent.ACTION_DOWN) {
			logDebug(logTag, "menu key down");
			isMovieMode();
			return false;
		}
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			logDebug(logTag, "back key down");
			if (isMovieMode()) {
				logDebug(logTag, "back key close movie");
				closeMovie();
				return true;
			}
			showExitDialog();
			return true;
		}
		super.onKeyDown(keyCode, event);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		logDebug(logTag, "onOptionsItemSelected");
		if (isSaving()) {
			return super.onOptionsItemSelected(item);
		}
		int itemId = item.getItemId();
		if (itemId == MENU_SAVE) {
			showSaveDialog();
		} else if (itemId == MENU_REFRESH) {
			refreshCanvas();
		} else if (itemId == MENU_PRO) {
			if (!LicenseCheck.isPaid()) {
				showFreeVersionDialog();
			} else {
				showPaidThanks();
			}
		} else if (itemId == MENU_BACKGROUND) {
			pickBackgroundColor();
		} else if (itemId == MENU_SHARE) {
			fileType = 2;
			showShareDialog();
		} else if (itemId == MENU_CLEAR) {
			confirmClear();
		} else if (itemId == MENU_ZOOM) {
			// Zoom and drag only set a mode value; the paint view and subclasses act on it.
			mode = 3;
		} else if (itemId == MENU_RESET) {
			resetMode();
		} else if (itemId == MENU_DRAG) {
			mode = 4;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Preferences are stored and the auto-save chain stopped; onResume restores both.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		Log.i(logTag, "onPause - store preference");
		savePreferences();
		cancelAutoSave();
	}

	/**
	 * Preferences are restored and auto-save starts again; the engine's stroke layer is refreshed
	 * when one exists.
	 */
	@Override
	public void onResume() {
		super.onResume();
		Log.i(logTag, "onResume - restore preference");
		restorePreferences();
		scheduleAutoSave();
		if (paintEngine != null) {
			paintEngine.copyToStrokeLayer();
		}
		if (!LicenseCheck.isPaid()) {
			refreshAds();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle bundle) {
		super.onSaveInstanceState(bundle);
		onSaveState(bundle);
		logDebug(logTag, "onSaveInstanceState");
	}

	@Override
	public void onStart() {
		super.onStart();
		startSessionTimer();
		logDebug(logTag, "onStart");
		logDebug(logTag, "Flurry start");
	}

	/**
	 * stopSaveThread blocks this main-thread callback until any held save thread finishes.
	 */
	@Override
	public void onStop() {
		super.onStop();
		stopSessionTimer();
		logDebug(logTag, "onStop");
		stopSaveThread();
	}

}
