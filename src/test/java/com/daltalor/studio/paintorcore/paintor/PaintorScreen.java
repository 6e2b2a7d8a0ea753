package com.daltalor.studio.paintorcore.paintor;

import static org.junit.Assert.fail;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.GridView;

import com.daltalor.studio.paintor.KaleidooPaintor;

import java.io.File;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/** What a person does on the painting screen, for the screen-level tests. */
class PaintorScreen {

	/** Opens the painting screen for an action and lets its startup (500 ms) run. */
	static ActivityController<KaleidooPaintor> open(String action, String paintName) {
		return open(new Intent(RuntimeEnvironment.getApplication(), KaleidooPaintor.class).setAction(action)
				.putExtra("paint_name", paintName));
	}

	static ActivityController<KaleidooPaintor> open(Intent intent) {
		ActivityController<KaleidooPaintor> controller = Robolectric.buildActivity(KaleidooPaintor.class, intent).setup();
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		return controller;
	}

	static void stroke(KaleidooPaintor paintor, int x0, int y0, int x1, int y1, int moves) {
		PaintView view = paintor.paintView;
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
		for (int i = 1; i <= moves; i++) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE,
					x0 + (x1 - x0) * i / moves, y0 + (y1 - y0) * i / moves, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x1, y1, 0));
		ShadowLooper.idleMainLooper();
	}

	/** Three strokes in kaleido mode 33: one in the default brush, two in brush 39. */
	static void paintThreeStrokes(KaleidooPaintor paintor, int moves) {
		tap(paintor, "213");
		pick(paintor, com.daltalor.studio.kaleidoo.R.id.kaleido_grid, com.daltalor.studio.kaleidoo.R.drawable.kaleido_5);
		stroke(paintor, 40, 60, 140, 100, moves);
		tap(paintor, "211");
		pick(paintor, com.daltalor.studio.kaleidoo.R.id.brush_grid_panel, 39);
		stroke(paintor, 60, 200, 220, 250, moves);
		stroke(paintor, 100, 300, 240, 330, moves);
	}

	static void touch(KaleidooPaintor paintor) {
		long t = SystemClock.uptimeMillis();
		paintor.paintView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
	}

	/** Taps the toolbar button with this tag. */
	static void tap(Activity activity, String tag) {
		activity.getWindow().getDecorView().findViewWithTag(tag).performClick();
		ShadowLooper.idleMainLooper();
	}

	static void pick(Activity activity, int gridId, Object item) {
		GridView grid = activity.findViewById(gridId);
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			if (grid.getAdapter().getItem(i).equals(item)) {
				grid.performItemClick(null, i, i);
				ShadowLooper.idleMainLooper();
				return;
			}
		}
		fail("no panel item " + item);
	}

	static AlertDialog dialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	static void press(int button) {
		dialog().getButton(button).performClick();
		ShadowLooper.idleMainLooper();
	}

	/** Save button, then Yes in its dialog; returns when the save task has ended. */
	static void save(KaleidooPaintor paintor) throws InterruptedException {
		tap(paintor, "209");
		press(android.content.DialogInterface.BUTTON_POSITIVE);
		awaitSave(paintor, null);
	}

	static void back(Activity activity) {
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		ShadowLooper.idleMainLooper();
	}

	/** Waits for a save on a background thread: its task (busy flag) or the file it writes last. */
	static void awaitSave(KaleidooPaintor paintor, File lastFile) throws InterruptedException {
		for (int i = 0; i < 200 && (paintor.isSaving() || (lastFile != null && !lastFile.exists())); i++) {
			Thread.sleep(25);
			ShadowLooper.idleMainLooper();
		}
		Thread.sleep(lastFile != null ? 300 : 0);
	}

	/** The name the only saved painting (besides recovery) got. */
	static String savedName(KaleidooPaintor paintor) {
		for (String file : new File(paintor.storage.strokeDir).list()) {
			if (!file.startsWith("recovery")) {
				return file.replace(".stk", "");
			}
		}
		return null;
	}

	static File recoveryImage(KaleidooPaintor paintor) {
		return new File(paintor.storage.rootDir + "recovery.ly1");
	}
}
