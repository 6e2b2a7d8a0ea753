/*
 * Finds the launcher entry labelled with the app's name, starts that activity and takes the intent
 * it forwards, which must carry the blank-canvas action. It then opens KaleidooPaintor with that
 * intent, checks that the engine matches the view's width and that both toolbars show, and draws
 * one horizontal stroke across the middle. The test passes only if the centre pixel changes and
 * the engine is no longer empty; the PNG is written after all checks pass.
 */
package com.daltalor.studio.paintorcore.paintor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.daltalor.studio.kaleidoo.R;
import com.daltalor.studio.paintor.KaleidooPaintor;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/** Starts the app as a launcher does, draws one stroke, and writes a picture of the window. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

	@Test
	public void launcherOpensBlankCanvasWhereAStrokePaints() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		PackageManager pm = app.getPackageManager();
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		String name = null;
		// The launcher entry that bears the app's own name (the gallery has one of its own).
		for (ResolveInfo info : pm.queryIntentActivities(main, 0)) {
			if (info.loadLabel(pm).toString().equals(app.getString(R.string.app_name))) {
				name = info.activityInfo.name;
			}
		}
		// If no entry matched, name is still null and Class.forName throws; if several match, the
		// last one read wins.
		Class<? extends Activity> launcher = Class.forName(name).asSubclass(Activity.class);
		Activity start = Robolectric.buildActivity(launcher, main).setup().get();
		// setup() runs the launcher through create, start and resume, so the intent it starts by
		// then is already recorded here.
		Intent next = shadowOf(start).getNextStartedActivity();
		assertEquals(PaintorActivity.BLANK_ACTION, next.getAction());

		KaleidooPaintor paintor = Robolectric.buildActivity(KaleidooPaintor.class, next).setup().get();
		// Running a second of looper time lets startup work that was posted with a delay finish
		// before the engine's size is read.
		ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
		PaintView view = paintor.paintView;
		assertEquals(view.getWidth(), paintor.paintEngine.width);
		assertEquals(View.VISIBLE, paintor.findViewById(R.id.paint_toolbar_top).getVisibility());
		assertEquals(View.VISIBLE, paintor.findViewById(R.id.paint_toolbar_bottom).getVisibility());

		int y = view.getHeight() / 2;
		// For a 480-pixel-wide view: x0 is 120, x1 is 360, and (360 - 120) / 10 gives 24 move
		// events about 10 px apart.
		int x0 = view.getWidth() / 4, x1 = view.getWidth() * 3 / 4;
		// Sampled before the stroke, at the midpoint that the stroke passes through.
		int before = paintor.paintEngine.getFinalBitmap().getPixel(view.getWidth() / 2, y);
		PaintorScreen.stroke(paintor, x0, y, x1, y, (x1 - x0) / 10);

		Bitmap painting = paintor.paintEngine.getFinalBitmap();
		assertNotEquals(before, painting.getPixel(view.getWidth() / 2, y));
		assertTrue(!paintor.paintEngine.isEmpty());

		View decor = paintor.getWindow().getDecorView();
		// Native graphics mode is what makes this draw real pixels into the bitmap.
		Bitmap shot = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(shot));
		// The path is relative to the working directory; mkdirs returning false for an existing
		// folder is harmless.
		new File("target").mkdirs();
		try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
