/*
 * Checks the replay of a painting. Tests paint strokes with PaintorScreen helpers, start the movie
 * through the view tagged 214 or through the movie action, and then watch the progress bar, the
 * speed label and the engine's renderState. The replay moves on while the test thread sleeps, so
 * the tests poll with real sleeps and then idle the main looper to run the updates posted to it.
 * The finished replay is compared pixel by pixel against a copy of the painting taken before the
 * movie started.
 */
package com.daltalor.studio.paintorcore.paintor;

import static com.daltalor.studio.paintorcore.paintor.PaintorScreen.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.daltalor.studio.kaleidoo.R;
import com.daltalor.studio.paintor.KaleidooPaintor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/** The movie replays the strokes with progress, pauses on a tap, changes speed and closes. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MovieTest {

	private static int progress(KaleidooPaintor paintor) {
		return ((ProgressBar) paintor.findViewById(R.id.progress_bar)).getProgress();
	}

	private static String speed(KaleidooPaintor paintor) {
		// The zoom_label view shows the replay speed as text such as x1, x2 or x3.
		return ((TextView) paintor.findViewById(R.id.zoom_label)).getText().toString();
	}

	private static void awaitEnd(KaleidooPaintor paintor) throws InterruptedException {
		// Polls every 25 ms for at most 400 tries, about 10 s, until renderState reaches 4. It
		// does not fail when time runs out; the checks that follow catch an unfinished replay.
		for (int i = 0; i < 400 && paintor.paintEngine.renderState != 4; i++) {
			Thread.sleep(25);
		}
		// Runs what the replay posted to the main thread, such as the last progress update.
		ShadowLooper.idleMainLooper();
	}

	/** The movie draws into the engine's composite layer, which getPixel reads. */
	private static void assertReplayed(Bitmap painting, KaleidooPaintor paintor) {
		for (int x = 0; x < painting.getWidth(); x++) {
			for (int y = 0; y < painting.getHeight(); y++) {
				// Every pixel is compared, so a replay that differs anywhere fails.
				assertEquals(painting.getPixel(x, y), paintor.paintEngine.getPixel(x, y));
			}
		}
	}

	@Test
	public void movieButtonReplaysEveryStrokeWithPauseSpeedAndExit() throws Exception {
		KaleidooPaintor paintor = open(PaintorActivity.BLANK_ACTION, null).get();
		paintThreeStrokes(paintor, 40);
		// A separate copy, so the later comparison does not read the bitmap the engine keeps.
		Bitmap painting = paintor.paintEngine.getFinalBitmap().copy(Bitmap.Config.ARGB_8888, false);

		tap(paintor, "214");
		assertTrue(paintor.isMovieMode());
		assertEquals(View.GONE, paintor.findViewById(R.id.paint_toolbar_top).getVisibility());
		assertEquals(View.VISIBLE, paintor.findViewById(R.id.paint_layout).getVisibility());
		// The movie starts at speed x2.
		assertEquals("x2", speed(paintor));

		// the replay stops at the point it is drawing
		touch(paintor);
		Thread.sleep(100);
		// After the tap, progress stays the same 200 ms later, renderState is 2, and progress is
		// below 100, so the replay stopped before its end.
		int paused = progress(paintor);
		Thread.sleep(200);
		assertEquals(2, paintor.paintEngine.renderState);
		assertEquals(paused, progress(paintor));
		assertTrue(paused < 100);
		// Up raises the speed one step from x2 to x3, and two taps on down bring it to x1.
		paintor.findViewById(R.id.interval_up_button).performClick();
		assertEquals("x3", speed(paintor));
		paintor.findViewById(R.id.interval_down_button).performClick();
		paintor.findViewById(R.id.interval_down_button).performClick();
		assertEquals("x1", speed(paintor));

		// A second tap resumes the replay, which then runs to its end at x1.
		touch(paintor);
		awaitEnd(paintor);
		assertEquals(100, progress(paintor));
		assertReplayed(painting, paintor);

		paintor.findViewById(R.id.exit_button).performClick();
		// Idling the main looper lets the exit take effect before the toolbar visibility is read.
		ShadowLooper.idleMainLooper();
		assertFalse(paintor.isMovieMode());
		assertEquals(View.VISIBLE, paintor.findViewById(R.id.paint_toolbar_top).getVisibility());
		assertEquals(View.GONE, paintor.findViewById(R.id.paint_layout).getVisibility());

		tap(paintor, "214");
		// Back during a fresh movie leaves movie mode without finishing the activity, and
		// renderState shows 4.
		back(paintor);
		assertFalse(paintor.isMovieMode());
		assertEquals(4, paintor.paintEngine.renderState);
		assertFalse(paintor.isFinishing());
	}

	@Test
	public void movieActionPlaysASavedPaintingAndClosesWithIt() throws Exception {
		KaleidooPaintor painter = open(PaintorActivity.BLANK_ACTION, null).get();
		paintThreeStrokes(painter, 8);
		save(painter);
		Bitmap painting = painter.paintEngine.getFinalBitmap().copy(Bitmap.Config.ARGB_8888, false);

		// savedName gives the name the painter saved under, and MOVIE_ACTION opens the screen
		// straight into movie mode.
		KaleidooPaintor player = open(PaintorActivity.MOVIE_ACTION, savedName(painter)).get();
		assertTrue(player.isMovieMode());
		awaitEnd(player);
		assertEquals(100, progress(player));
		assertReplayed(painting, player);

		player.findViewById(R.id.exit_button).performClick();
		// When the screen was opened by the movie action, exit finishes the whole activity instead
		// of returning to painting.
		assertTrue(player.isFinishing());
	}
}
