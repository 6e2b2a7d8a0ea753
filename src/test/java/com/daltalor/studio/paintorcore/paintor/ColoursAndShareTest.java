/*
 * Drives the painting screen under Robolectric with native graphics. Each test opens
 * KaleidooPaintor with an intent action and optional data, acts through its views, menu items,
 * activity results or sensor events, and then reads pixels from the engine's final bitmap. Colour
 * picks run a real ColorPickerActivity built from the intent the screen started, and its result is
 * fed back while the screen is stopped. Photos are written as PNG files in the app's files
 * directory and passed as file URIs. The shake test sleeps on the wall clock, so it takes real
 * time.
 */
package com.daltalor.studio.paintorcore.paintor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.daltalor.studio.advancecolorpicker.ColorPickerActivity;
import com.daltalor.studio.kaleidoo.R;
import com.daltalor.studio.paintor.KaleidooPaintor;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;

import picker.ColorPickerIds;
import res.MenuIds;

/** Brush and background colours, photo backgrounds, share and shake-to-clear on the painting screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ColoursAndShareTest {

	private static ActivityController<KaleidooPaintor> start(String action, Uri data) {
		// Builds the intent from the action and data, which may be null, and returns the
		// controller so tests can pause, stop and resume the screen.
		return PaintorScreen.open(new Intent(RuntimeEnvironment.getApplication(), KaleidooPaintor.class).setAction(action).setData(data));
	}

	private static KaleidooPaintor blank() {
		// Used by tests that never need the lifecycle controller.
		return start(PaintorActivity.BLANK_ACTION, null).get();
	}

	private static void stroke(KaleidooPaintor paintor) {
		PaintView view = paintor.paintView;
		// A horizontal stroke across the middle half of the view at mid-height. For example, a 480
		// px wide view gives x0 120 and x1 360, and the last argument is a tenth of that span, 24.
		int y = view.getHeight() / 2, x0 = view.getWidth() / 4, x1 = view.getWidth() * 3 / 4;
		PaintorScreen.stroke(paintor, x0, y, x1, y, (x1 - x0) / 10);
	}

	private static void touch(View v, float fx, float fy) {
		long t = SystemClock.uptimeMillis();
		// fx and fy are fractions of the view's width and height, so (1, 0) is the top-right
		// corner. Only a DOWN event is sent, with no UP.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fx * v.getWidth(), fy * v.getHeight(), 0));
	}

	/**
	 * Takes the request the painting screen started, drives the picker it opened (a hue at full
	 * saturation and value), and hands its result back while the screen is away and back.
	 */
	private static void pick(ActivityController<KaleidooPaintor> controller, int request, float hue) {
		KaleidooPaintor paintor = controller.get();
		// Each call takes the next intent started for a result, so the request checked is the one
		// the preceding click started.
		ShadowActivity.IntentForResult started = shadowOf(paintor).getNextStartedActivityForResult();
		assertEquals(request, started.requestCode);
		// The screen is stopped before the picker runs and restarted after the result, so the
		// result arrives between stop and restart, as it would after a real trip to another
		// activity.
		controller.pause().stop();
		// The picker is built from the very intent the screen started, so it sees whatever extras
		// the screen passed.
		ColorPickerActivity picker = Robolectric.buildActivity(ColorPickerActivity.class, started.intent).setup().get();
		// The hue strip is touched at hue/359 of its width, at mid-height. For example, hue 120
		// lands at about 0.334 of the way across.
		touch(picker.findViewById(ColorPickerIds.HUE_VIEW), hue / 359f, 0.5f);
		// The top-right corner of the saturation/value square gives full saturation and value.
		touch(picker.findViewById(ColorPickerIds.SAT_LUM_VIEW), 1f, 0f);
		picker.findViewById(ColorPickerIds.CONFIRM_BUTTON).performClick();
		// The picker's own result code and intent go back to the screen as if the picker had
		// finished.
		shadowOf(paintor).receiveResult(started.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		controller.restart().resume();
	}

	private static int pixel(KaleidooPaintor paintor, float fx, float fy) {
		Bitmap b = paintor.paintEngine.getFinalBitmap();
		// Fractions become pixel indices by truncation. For example, 0.5 on a 301 px wide bitmap
		// reads column 150, and a fraction of 1 would be out of range.
		return b.getPixel((int) (fx * b.getWidth()), (int) (fy * b.getHeight()));
	}

	/** A photo written as PNG: its left half red, its right half blue. */
	private static Uri photo(String name, int width, int height) throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(Color.RED);
		// Red fills the whole bitmap first; the clip then limits the blue fill to the columns from
		// width/2 to the edge.
		canvas.clipRect(width / 2, 0, width, height);
		canvas.drawColor(Color.BLUE);
		File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
		try (FileOutputStream out = new FileOutputStream(file)) {
			// PNG is lossless, so the decoded photo keeps exact red and blue for the equality
			// checks on pixels.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return Uri.fromFile(file);
	}

	@Test
	public void menuColourGivesTheNextStrokeThePickedGreen() {
		ActivityController<KaleidooPaintor> controller = start(PaintorActivity.BLANK_ACTION, null);
		KaleidooPaintor paintor = controller.get();
		// The menu row holds one frame an entry; the icon inside takes the tap.
		View icon = null;
		// Each menu tag holds its id as an Integer, so menu_color is boxed to compare with it. If
		// several children match, the last one wins.
		for (int i = 0; i < paintor.menuRow.getChildCount(); i++) {
			View child = ((ViewGroup) paintor.menuRow.getChildAt(i)).getChildAt(0);
			if (Integer.valueOf(MenuIds.menu_color).equals(child.getTag())) {
				icon = child;
			}
		}
		// A row view handed back for reuse takes the entry it is given.
		View reused = paintor.getView(1, paintor.getView(0, null, null), null);
		assertEquals(MenuIds.menu_share, ((ViewGroup) reused).getChildAt(0).getTag());
		icon.performClick();
		// The menu colour pick is expected under request code 200, and hue 120 at full saturation
		// and value is pure green.
		pick(controller, 200, 120);
		assertEquals(4, paintor.brushMode);
		stroke(paintor);

		// Every painted pixel of the row is green at heart (the brush lightens its core), some of
		// them fully.
		Bitmap painting = paintor.paintEngine.getFinalBitmap();
		// The top-left pixel stands for the untouched background, and any pixel on the stroke's
		// row that differs from it counts as painted.
		int background = painting.getPixel(0, 0), greens = 0;
		for (int x = 0; x < painting.getWidth(); x++) {
			int c = painting.getPixel(x, paintor.paintView.getHeight() / 2);
			if (c != background) {
				assertTrue(Color.green(c) >= Color.red(c) && Color.green(c) >= Color.blue(c));
				// Green above 200 with red below 60 counts as fully green. For example, (0, 255,
				// 0) counts, but a lightened (180, 255, 180) does not.
				greens += Color.green(c) > 200 && Color.red(c) < 60 ? 1 : 0;
			}
		}
		assertTrue(greens > 0);
	}

	@Test
	public void newPaintingTakesTheBackgroundColourPicked() {
		ActivityController<KaleidooPaintor> controller = start(PaintorActivity.BLANK_ACTION, null);
		KaleidooPaintor paintor = controller.get();
		// On an untouched blank painting, the view tagged 208 asks nothing and goes straight to
		// the colour pick, which pick checks under request code 300.
		paintor.getWindow().getDecorView().findViewWithTag("208").performClick();
		// Hue 240 at full saturation and value is pure blue.
		pick(controller, 300, 240);
		// f takes 0.1, 0.3, 0.5, about 0.7 and about 0.9 along the diagonal; the next value, about
		// 1.1, ends the loop, so five points are checked.
		for (float f = 0.1f; f < 1; f += 0.2f) {
			assertEquals(Color.BLUE, pixel(paintor, f, f));
		}
	}

	@Test
	public void photoBecomesTheBackgroundScaledAndCropped() throws Exception {
		// A 400x300 landscape photo whose left half is red.
		ActivityController<KaleidooPaintor> controller = start(PaintorActivity.PHOTO_ACTION, photo("a.png", 400, 300));
		KaleidooPaintor paintor = controller.get();
		// The engine's size follows the view, not the photo.
		assertEquals(paintor.paintView.getWidth(), paintor.paintEngine.width);
		assertEquals(paintor.paintView.getHeight(), paintor.paintEngine.height);
		// The landscape photo is turned to the portrait painting: its left half ends on top.
		assertEquals(Color.RED, pixel(paintor, 0.5f, 0.2f));
		assertEquals(Color.BLUE, pixel(paintor, 0.5f, 0.8f));

		// A new painting on a photo asks for another photo (request 400) and takes a portrait one.
		paintor.getWindow().getDecorView().findViewWithTag("208").performClick();
		ShadowActivity.IntentForResult started = shadowOf(paintor).getNextStartedActivityForResult();
		assertEquals(400, started.requestCode);
		controller.pause().stop();
		// The chosen photo comes back as RESULT_OK with its file URI as data, wrapped in the same
		// stop and restart as pick.
		shadowOf(paintor).receiveResult(started.intent, Activity.RESULT_OK, new Intent().setData(photo("b.png", 300, 400)));
		controller.restart().resume();
		// The portrait photo is not turned, so red stays on the left and blue on the right.
		assertEquals(Color.RED, pixel(paintor, 0.2f, 0.5f));
		assertEquals(Color.BLUE, pixel(paintor, 0.8f, 0.5f));
	}

	@Test
	public void undecodablePhotoShowsLoadFailedOnABlankCanvas() throws Exception {
		File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "broken.png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			// These bytes do not decode as an image, yet the file itself opens.
			out.write("not an image".getBytes());
		}
		KaleidooPaintor paintor = start(PaintorActivity.EXTERNAL_ACTION, Uri.fromFile(file)).get();
		assertEquals(paintor.getString(R.string.load_failed),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// After the failure the engine is still sized to the view and holds no strokes and no
		// background.
		assertEquals(paintor.paintView.getWidth(), paintor.paintEngine.width);
		assertTrue(paintor.paintEngine.isEmpty());
		assertTrue(!paintor.paintEngine.hasBackground());
	}

	@Test
	public void shareSendsAPngOfThePaintingThroughTheProvider() throws Exception {
		KaleidooPaintor paintor = blank();
		stroke(paintor);
		// Menu item 50 is share.
		shadowOf(paintor).clickMenuItem(50);
		Intent chooser = shadowOf(paintor).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser wraps the SEND intent in EXTRA_INTENT, and the PNG travels as a content URI
		// in EXTRA_STREAM.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("image/png", send.getType());
		Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
		assertEquals("content", uri.getScheme());
		// The provider's authority is the package name followed by .provider.
		assertEquals(paintor.getPackageName() + ".provider", uri.getAuthority());
		assertEquals("image/png", paintor.getContentResolver().getType(uri));

		// Left open: closing a provider's stream under Robolectric needs java.io opened to it.
		Bitmap shared = BitmapFactory.decodeStream(paintor.getContentResolver().openInputStream(uri));
		assertTrue(shared.sameAs(paintor.paintEngine.getFinalBitmap()));

		// A second share within 10 s starts nothing.
		shadowOf(paintor).clickMenuItem(50);
		// getNextStartedActivity returns null when no activity has started since the last call.
		assertNull(shadowOf(paintor).getNextStartedActivity());
	}

	@Test
	public void shakeClearsThePaintingOnceTheOptionIsOn() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		// The sensor is added before the screen opens, so it already exists when the screen looks
		// for it.
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		KaleidooPaintor paintor = blank();
		stroke(paintor);

		Menu menu = new RoboMenu(paintor);
		// The menu is created and prepared as the system would do before item 136, the shake
		// option, is selected.
		paintor.onCreateOptionsMenu(menu);
		paintor.onPrepareOptionsMenu(menu);
		paintor.onOptionsItemSelected(menu.findItem(136));

		// Three readings 200 ms apart: x swings up and back, two strong opposite changes.
		Sensor accelerometer = sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		for (float x : new float[] { 0, 30, 0 }) {
			// z stays at 9.8, about one gravity, so only x changes: up by 30 and then back down by
			// 30.
			SensorEvent event = SensorEventBuilder.newBuilder(accelerometer, new float[] { x, 0, 9.8f }).build();
			shadowOf(sensors).sendSensorEventToListeners(event);
			// The detector times readings by the wall clock.
			Thread.sleep(200);
		}
		// Cleared means no strokes are left and a corner and the centre show the same colour.
		assertTrue(paintor.paintEngine.isEmpty());
		assertEquals(pixel(paintor, 0.1f, 0.1f), pixel(paintor, 0.5f, 0.5f));
	}
}
