/*
 * Covers the painting screen's file life cycle: saving through a confirm dialog, reopening with
 * the edit action, recovery saves, the timed autosave, exit prompts and preferences kept across
 * launches. Tests open screens through PaintorScreen helpers, press dialog buttons and wait on
 * saves with awaitSave, passing null for a named save and the recovery image for a recovery save.
 * Several tests open a second screen that depends on files or preferences the first one wrote, so
 * the order of steps inside each test matters.
 */
package com.daltalor.studio.paintorcore.paintor;

import static com.daltalor.studio.paintorcore.paintor.PaintorScreen.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.view.ViewGroup;

import com.daltalor.studio.kaleidoo.R;
import com.daltalor.studio.paintor.KaleidooPaintor;

import app.photo.GridMetrics;
import res.MenuIds;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;

/** New, save, edit, recovery, exit and preferences on the painting screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PaintingFilesTest {

	private static Bitmap copy(KaleidooPaintor paintor) {
		// A separate copy, so later strokes on the same engine do not change it.
		return paintor.paintEngine.getFinalBitmap().copy(Bitmap.Config.ARGB_8888, false);
	}

	@Test
	public void saveWritesThePhotoPaintingsFilesUnderTheFolderAndEditReadsThemBack() throws Exception {
		Bitmap photo = Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888);
		// A plain blue 300x400 portrait photo.
		photo.eraseColor(Color.BLUE);
		File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "photo.png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			photo.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		KaleidooPaintor paintor = open(new Intent(RuntimeEnvironment.getApplication(), KaleidooPaintor.class)
				.setAction(PaintorActivity.PHOTO_ACTION).setData(Uri.fromFile(file))).get();
		stroke(paintor, 40, 60, 200, 200, 10);
		// A stroke makes the painting non-pristine, and a successful save makes it pristine again.
		assertFalse(paintor.paintEngine.isPristine());

		// Tag 209 asks to save, and the positive button confirms the save.
		tap(paintor, "209");
		assertEquals(paintor.getString(R.string.save_message), shadowOf(dialog()).getMessage().toString());
		press(DialogInterface.BUTTON_POSITIVE);
		awaitSave(paintor, null);

		assertTrue(paintor.paintEngine.isPristine());
		File folder = new File(paintor.storage.rootDir);
		// GridMetrics reports the name of the storage root folder, wrapped in slashes.
		assertEquals(GridMetrics.getFolderName(paintor), "/" + folder.getName() + "/");
		String name = savedName(paintor);
		// A save writes a thumbnail, stroke and background file in hidden subfolders, a .ly1 file,
		// and a PNG equal to the final bitmap.
		assertTrue(new File(folder, ".thumb/" + name + ".tmb").isFile());
		assertTrue(new File(folder, ".stk/" + name + ".stk").isFile());
		assertTrue(new File(folder, ".bkg/" + name + ".bkg").isFile());
		assertTrue(new File(folder, name + ".ly1").isFile());
		assertTrue(BitmapFactory.decodeFile(new File(folder, name + ".png").getPath()).sameAs(paintor.paintEngine.getFinalBitmap()));

		// opened again, the photo is the background once more
		KaleidooPaintor editor = open(PaintorActivity.EDIT_ACTION, name).get();
		assertTrue(editor.paintEngine.hasBackground());
		assertTrue(copy(paintor).sameAs(editor.paintEngine.getFinalBitmap()));
	}

	@Test
	public void editOpensTheSavedPaintingAndPaintingGoesOnOverIt() throws Exception {
		KaleidooPaintor painter = open(PaintorActivity.BLANK_ACTION, null).get();
		paintThreeStrokes(painter, 8);
		save(painter);
		Bitmap saved = copy(painter);

		KaleidooPaintor editor = open(PaintorActivity.EDIT_ACTION, savedName(painter)).get();
		// The editor rebuilds the same pixels, the three strokes, the painter's brush style and
		// the painter's width.
		assertTrue(saved.sameAs(editor.paintEngine.getFinalBitmap()));
		assertEquals(3, editor.paintEngine.getStrokeCount());
		assertEquals(33, editor.paintEngine.brushStyle);
		assertEquals(painter.paintEngine.width, editor.paintEngine.width);

		// A new stroke changes the picture; undo (216) removes only that stroke and keeps the
		// three loaded ones.
		stroke(editor, 30, 400, 250, 420, 8);
		assertFalse(saved.sameAs(editor.paintEngine.getFinalBitmap()));
		tap(editor, "216");
		assertTrue(saved.sameAs(editor.paintEngine.getFinalBitmap()));
		assertEquals(3, editor.paintEngine.getStrokeCount());
	}

	@Test
	public void recoveryButtonSavesWhatTheNextBlankStartRestores() throws Exception {
		KaleidooPaintor painter = open(PaintorActivity.BLANK_ACTION, null).get();
		stroke(painter, 40, 60, 200, 200, 10);
		// Tag 210 writes recovery data, and awaitSave waits for the recovery image.
		tap(painter, "210");
		awaitSave(painter, recoveryImage(painter));
		assertTrue(painter.storage.hasRecoveryData());

		KaleidooPaintor next = open(PaintorActivity.BLANK_ACTION, null).get();
		// The next blank start restores the single stroke and its pixels instead of opening empty.
		assertEquals(1, next.paintEngine.getStrokeCount());
		assertTrue(copy(painter).sameAs(next.paintEngine.getFinalBitmap()));
		// never saved, so New asks before replacing it
		tap(next, "208");
		assertEquals(next.getString(R.string.new_painting_message), shadowOf(dialog()).getMessage().toString());
	}

	@Test
	public void autosaveRunsEvery30sWhileTheScreenPaintsOnly() throws Exception {
		ActivityController<KaleidooPaintor> controller = open(PaintorActivity.BLANK_ACTION, null);
		KaleidooPaintor paintor = controller.get();
		stroke(paintor, 40, 60, 200, 200, 10);
		// Idling the main looper for 30 s triggers the timed autosave, which writes recovery data.
		ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
		awaitSave(paintor, recoveryImage(paintor));
		assertTrue(paintor.storage.hasRecoveryData());

		// A running movie puts the save off.
		paintor.storage.deleteRecovery();
		tap(paintor, "214");
		ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
		Thread.sleep(300);
		assertFalse(paintor.storage.hasRecoveryData());
		// Back leaves the movie before the pause below.
		back(paintor);

		// Paused, the screen saves nothing.
		controller.pause();
		// Even after twice the interval, a paused screen has written nothing.
		ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
		Thread.sleep(300);
		assertFalse(paintor.storage.hasRecoveryData());
	}

	@Test
	public void exitWithoutSavingKeepsRecoveryAndExitAfterSavingDeletesIt() throws Exception {
		KaleidooPaintor first = open(PaintorActivity.BLANK_ACTION, null).get();
		stroke(first, 40, 60, 200, 200, 10);
		tap(first, "210");
		awaitSave(first, recoveryImage(first));
		back(first);
		// Back on an unsaved painting asks first, and the negative button cancels, so the screen
		// stays open.
		assertEquals(first.getString(R.string.exit_unsaved_message), shadowOf(dialog()).getMessage().toString());
		press(DialogInterface.BUTTON_NEGATIVE);
		assertFalse(first.isFinishing());
		back(first);
		// Neutral exits without saving, so the recovery data written above is kept for the next
		// launch.
		press(DialogInterface.BUTTON_NEUTRAL);
		assertTrue(first.isFinishing());
		assertTrue(first.storage.hasRecoveryData());

		KaleidooPaintor second = open(PaintorActivity.BLANK_ACTION, null).get();
		stroke(second, 40, 300, 200, 350, 10);
		// The painting is saved now, so exit asks with the saved message instead.
		save(second);
		// the close button, last in the top toolbar
		ViewGroup top = (ViewGroup) ((ViewGroup) second.findViewById(R.id.paint_toolbar_top)).getChildAt(0);
		top.getChildAt(top.getChildCount() - 1).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(second.getString(R.string.exit_saved_message), shadowOf(dialog()).getMessage().toString());
		// Confirming exit after a save removes the recovery data.
		press(DialogInterface.BUTTON_POSITIVE);
		assertTrue(second.isFinishing());
		assertFalse(second.storage.hasRecoveryData());

		KaleidooPaintor third = open(PaintorActivity.BLANK_ACTION, null).get();
		stroke(third, 40, 60, 200, 200, 10);
		tap(third, "210");
		awaitSave(third, recoveryImage(third));
		back(third);
		// Positive on the unsaved prompt saves first and then finishes the screen.
		press(DialogInterface.BUTTON_POSITIVE);
		awaitSave(third, null);
		assertTrue(third.isFinishing());
		// pristine follows a successful save, and the saved painting leaves no recovery
		assertTrue(third.paintEngine.isPristine());
		assertFalse(third.storage.hasRecoveryData());
	}

	@Test
	public void newPaintingAsksOnlyForAnUnsavedPainting() throws Exception {
		KaleidooPaintor paintor = open(PaintorActivity.BLANK_ACTION, null).get();
		tap(paintor, "208");
		// On an untouched painting, New goes straight to request 300 with no dialog.
		assertEquals(300, shadowOf(paintor).getNextStartedActivityForResult().requestCode);

		stroke(paintor, 40, 60, 200, 200, 10);
		tap(paintor, "208");
		assertEquals(paintor.getString(R.string.new_painting_message), shadowOf(dialog()).getMessage().toString());
		// Neutral discards the painting: the pick starts and nothing is saved, so savedName stays
		// null.
		press(DialogInterface.BUTTON_NEUTRAL);
		assertEquals(300, shadowOf(paintor).getNextStartedActivityForResult().requestCode);
		assertNull(savedName(paintor));

		tap(paintor, "208");
		// Positive saves first and then starts the pick.
		press(DialogInterface.BUTTON_POSITIVE);
		awaitSave(paintor, null);
		assertNotNull(savedName(paintor));
		assertEquals(300, shadowOf(paintor).getNextStartedActivityForResult().requestCode);

		// Saved: no question.
		int dialogs = ShadowDialog.getShownDialogs().size();
		tap(paintor, "208");
		assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
		assertEquals(300, shadowOf(paintor).getNextStartedActivityForResult().requestCode);
	}

	@Test
	public void preferencesWrittenOnPauseComeBackOnResume() {
		SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		// The accelerometer is added before the screen opens so the shake option has a sensor to
		// listen on.
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		ActivityController<KaleidooPaintor> controller = open(PaintorActivity.BLANK_ACTION, null);
		KaleidooPaintor paintor = controller.get();
		// Tag 213 opens the kaleido grid for the kaleido_fan_6 entry, and tag 211 opens the brush
		// grid for type 39.
		tap(paintor, "213");
		pick(paintor, R.id.kaleido_grid, R.drawable.kaleido_fan_6);
		tap(paintor, "211");
		pick(paintor, R.id.brush_grid_panel, 39);
		// the colour picker answers green, not in mix mode
		paintor.onMenuClick(MenuIds.menu_color);
		Intent picker = shadowOf(paintor).getNextStartedActivityForResult().intent;
		shadowOf(paintor).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("color-selected", Color.GREEN));
		// Item 136 turns the shake option on.
		paintor.onOptionsItemSelected(new RoboMenuItem(136));
		controller.pause().stop();
		// Once paused and stopped, the screen leaves no sensor listener registered.
		assertTrue(shadowOf(sensors).getListeners().isEmpty());

		KaleidooPaintor next = open(PaintorActivity.BLANK_ACTION, null).get();
		// A fresh screen reads the choices back: type 39, green, spacing 4 and style 18, with one
		// listener because shake is on.
		assertEquals(39, next.paintEngine.brushType);
		assertEquals(Color.GREEN, next.paintEngine.brushColor);
		assertEquals(4, next.paintEngine.brushSpacing);
		assertEquals(18, next.paintEngine.brushStyle);
		assertEquals(1, shadowOf(sensors).getListeners().size());
	}
}
