/*
 * Exercises the painting tools through the screen's own views: toolbar buttons found by string tag
 * under main_layout, the brush and kaleido grids, and touch events sent to the paint view or the
 * window. Helpers build DOWN, MOVE and UP events from uptime and idle the main looper after each
 * step, so clicks and strokes have taken effect before the engine's fields or final bitmap are
 * read. Pixel checks treat the top-left pixel of a fresh blank painting as the background. The
 * zoom tests read the view's paint matrix to measure scale and translation.
 */
package com.daltalor.studio.paintorcore.paintor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;

import com.daltalor.studio.kaleidoo.R;
import com.daltalor.studio.paintor.KaleidooPaintor;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import adapters.BrushAdapter;
import paint.UiText;
import res.MenuIds;
import settings.Settings;

/** The painting screen's tools, used through its toolbar, panels and touches. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PaintingToolsTest {

	private static KaleidooPaintor start() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), KaleidooPaintor.class)
				.setAction(PaintorActivity.BLANK_ACTION);
		// The activity is built directly from the blank action intent.
		KaleidooPaintor paintor = Robolectric.buildActivity(KaleidooPaintor.class, intent).setup().get();
		// Idles one second of looper time so that delayed work posted at start-up runs before the
		// test acts.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		return paintor;
	}

	private static void tap(KaleidooPaintor paintor, String tag) {
		paintor.findViewById(R.id.main_layout).findViewWithTag(tag).performClick();
		// Idling after the click lets posted panel and mode changes land.
		ShadowLooper.idleMainLooper();
	}

	/** Opens the brush panel and taps the entry of the given type. */
	private static void pickBrush(KaleidooPaintor paintor, int type) {
		tap(paintor, "211");
		GridView grid = paintor.findViewById(R.id.brush_grid_panel);
		// The panel must be open before an entry is clicked.
		assertEquals(View.VISIBLE, paintor.findViewById(R.id.brush_grid_panel_container).getVisibility());
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			// Matches the adapter item, an Integer type, and clicks each matching position with a
			// null view.
			if (grid.getAdapter().getItem(i).equals(type)) grid.performItemClick(null, i, i);
		}
	}

	private static void touch(View view, int action, float x, float y) {
		long t = SystemClock.uptimeMillis();
		// x and y are view pixels, and the down time and event time are both now.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
	}

	private static void stroke(KaleidooPaintor paintor, int x0, int x1, int y) {
		touch(paintor.paintView, MotionEvent.ACTION_DOWN, x0, y);
		// Moves advance 10 px from x0 + 10 while below x1. For example, 40 to 120 sends moves at
		// 50, 60 … 110 and then UP at 120.
		for (int x = x0 + 10; x < x1; x += 10) touch(paintor.paintView, MotionEvent.ACTION_MOVE, x, y);
		touch(paintor.paintView, MotionEvent.ACTION_UP, x1, y);
		ShadowLooper.idleMainLooper();
	}

	private static int pixel(KaleidooPaintor paintor, int x, int y) {
		return paintor.paintEngine.getFinalBitmap().getPixel(x, y);
	}

	@Test
	public void brushPanelAppliesFreeEntriesOnlyAndTheBrushTakesColourAndSize() {
		KaleidooPaintor paintor = start();
		GridView grid = paintor.findViewById(R.id.brush_grid_panel);
		BrushAdapter adapter = (BrushAdapter) grid.getAdapter();
		int locked = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			// Each entry is picked in turn with the brush type from before it recorded.
			int type = (Integer) adapter.getItem(i), before = paintor.paintEngine.brushType;
			pickBrush(paintor, type);
			// The panel closes whether or not the entry is locked.
			assertEquals(View.GONE, paintor.findViewById(R.id.brush_grid_panel_container).getVisibility());
			if (adapter.isLockedAt(i)) {
				// the free edition keeps premium brushes locked; the default and plain ones stay free
				assertTrue(type != 133 && type >= 512);
				// A locked entry leaves the previous brush type in place.
				assertEquals(before, paintor.paintEngine.brushType);
				locked++;
			} else {
				assertEquals(type, paintor.paintEngine.brushType);
			}
		}
		// At least one entry must be locked so the locked branch is covered.
		assertTrue(locked > 0);

		// a plain colour from the picker; a picked brush mixes colours of its own again, and one tap
		// of the mode button (212) switches to the brush colour
		paintor.onMenuClick(MenuIds.menu_color);
		Intent picker = shadowOf(paintor).getNextStartedActivityForResult().intent;
		// The picker result is delivered directly, with the colour in the color-selected extra,
		// and the picker never runs.
		shadowOf(paintor).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("color-selected", Color.GREEN));
		pickBrush(paintor, 81);
		// Picking type 81 sets brushSpacing to 6, and one tap of 212 changes it to 4.
		assertEquals(6, paintor.paintEngine.brushSpacing);
		tap(paintor, "212");
		assertEquals(4, paintor.paintEngine.brushSpacing);
		int y = paintor.paintEngine.height / 3;
		stroke(paintor, 40, 120, y);
		// the brush colour over the black background, at the brush pressure or less where a stroke
		// the brush made 1 px wide covers the pixel by half
		int c = paintor.brushColor, p = pixel(paintor, 80, y);
		// k is the brightest channel of the pixel. Each channel of the brush colour, scaled by
		// k/255 with integer division, must match exactly; for example, a brush colour of (0, 255,
		// 0) at k 128 must give (0, 128, 0).
		int k = Math.max(Color.red(p), Math.max(Color.green(p), Color.blue(p)));
		assertTrue(k > 0 && k <= paintor.brushPressure);
		assertEquals(Color.rgb(Color.red(c) * k / 255, Color.green(c) * k / 255, Color.blue(c) * k / 255), p);
		// A delta of 0 means the sizes must be exactly equal.
		assertEquals(paintor.brushSize, paintor.paintEngine.brushSize, 0);
	}

	@Test
	public void eraserPaintsTheBackgroundAndABrushPickedAfterItDrawsAtItsOwnSize() {
		KaleidooPaintor paintor = start();
		// The top-left corner gives the untouched background.
		int background = pixel(paintor, 0, 0), y = paintor.paintEngine.height / 3;
		pickBrush(paintor, 81);
		stroke(paintor, 40, 120, y);
		assertNotEquals(background, pixel(paintor, 80, y));

		tap(paintor, "218");
		// Tag 218 switches the engine to brush type 112 at 30 dp, scaled by density; for example,
		// density 2 gives 60 px.
		assertEquals(112, paintor.paintEngine.brushType);
		assertEquals(30 * paintor.density, paintor.paintEngine.brushSize, 0);
		// The erase stroke runs from 30 to 130, wider than the painted 40 to 120.
		stroke(paintor, 30, 130, y);
		assertEquals(background, pixel(paintor, 80, y));

		pickBrush(paintor, 81);
		// A brush picked after the eraser brings back the screen's own size and colour in the
		// engine.
		assertEquals(paintor.brushSize, paintor.paintEngine.brushSize, 0);
		assertEquals(paintor.brushColor, paintor.paintEngine.brushColor);
	}

	@Test
	public void kaleidoFourMirrorsAStrokeIntoEveryQuadrant() {
		KaleidooPaintor paintor = start();
		GridView grid = paintor.findViewById(R.id.kaleido_grid);
		Set<Integer> modes = new HashSet<>();
		int four = -1;
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			// Each entry is picked through a freshly opened panel. The set gathers the distinct
			// brushStyle values, ten in all, and the loop remembers the position of kaleido_4.
			tap(paintor, "213");
			assertEquals(View.VISIBLE, paintor.findViewById(R.id.kaleido_grid_panel).getVisibility());
			grid.performItemClick(null, i, i);
			assertEquals(View.GONE, paintor.findViewById(R.id.kaleido_grid_panel).getVisibility());
			modes.add(paintor.paintEngine.brushStyle);
			if (grid.getAdapter().getItem(i).equals(R.drawable.kaleido_4)) four = i;
		}
		assertEquals(10, modes.size());
		tap(paintor, "213");
		grid.performItemClick(null, four, four);

		int w = paintor.paintEngine.width, h = paintor.paintEngine.height, background = pixel(paintor, 0, 0);
		// mx and my mirror x and y about the centre as 2·(w/2) − x. For example, w 480 gives x 120
		// and mx 360, and an odd size mirrors about the truncated half.
		int x = w / 4, y = h / 4, mx = w / 2 * 2 - x, my = h / 2 * 2 - y;
		// The stroke runs from w/8 to w/3 along y, which covers x = w/4; with w 480 that is 60 to
		// 160.
		stroke(paintor, w / 8, w / 3, y);
		for (int[] p : new int[][] { { x, y }, { mx, y }, { x, my }, { mx, my } }) {
			assertNotEquals(background, pixel(paintor, p[0], p[1]));
		}
		// The centre stays untouched, so the four marks are mirrored copies, not one wide stroke.
		assertEquals(background, pixel(paintor, w / 2, h / 2));
	}

	@Test
	public void undoRemovesTheLastStrokeAndRedoBringsItBack() {
		KaleidooPaintor paintor = start();
		int w = paintor.paintEngine.width, h = paintor.paintEngine.height;
		stroke(paintor, 20, w - 20, h / 3);
		Bitmap one = paintor.paintEngine.getFinalBitmap().copy(Bitmap.Config.ARGB_8888, false);
		// The second stroke at mid-height changes the picture from the first one.
		stroke(paintor, 20, w - 20, h / 2);
		Bitmap two = paintor.paintEngine.getFinalBitmap().copy(Bitmap.Config.ARGB_8888, false);
		assertFalse(one.sameAs(two));

		// Tag 216 undoes and tag 215 redoes. A second redo has nothing left, so it shows the toast
		// and leaves the picture as it was.
		tap(paintor, "216");
		assertTrue(one.sameAs(paintor.paintEngine.getFinalBitmap()));
		tap(paintor, "215");
		assertTrue(two.sameAs(paintor.paintEngine.getFinalBitmap()));
		tap(paintor, "215");
		assertEquals(paintor.getString(UiText.nothingToRedo), ShadowToast.getTextOfLatestToast());
		assertTrue(two.sameAs(paintor.paintEngine.getFinalBitmap()));
	}

	@Test
	public void eyeDropperTakesThePixelUnderItsCrosshair() {
		KaleidooPaintor paintor = start();
		int w = paintor.paintEngine.width, y = paintor.paintEngine.height / 3;
		// the default brush paints in colours of its own, not the brush colour
		stroke(paintor, 20, w - 20, y);
		int sampled = pixel(paintor, w / 2, y);
		// The default brush paints in colours of its own, so the sample differs from the brush
		// colour and shows that the colour really came from the painting.
		assertNotEquals(paintor.brushColor, sampled);

		tap(paintor, "217");
		// Tag 217 puts the screen in mode 6.
		assertEquals(6, paintor.mode);
		// the crosshair sits 70 dp above the finger
		float fingerY = y + 70 * paintor.density;
		// Down starts 20 px lower; the move then brings the finger to 70 dp below the sampled row,
		// putting the crosshair on it. For example, density 2 puts the finger at y + 140.
		touch(paintor.paintView, MotionEvent.ACTION_DOWN, w / 2, fingerY + 20);
		touch(paintor.paintView, MotionEvent.ACTION_MOVE, w / 2, fingerY);
		touch(paintor.paintView, MotionEvent.ACTION_UP, w / 2, fingerY);
		// The sampled colour goes to both the screen and the engine, and the mode returns to 1.
		assertEquals(sampled, paintor.brushColor);
		assertEquals(sampled, paintor.paintEngine.brushColor);
		assertEquals(1, paintor.mode);
	}

	private static void fingers(View view, int action, float x0, float x1, int count) {
		MotionEvent.PointerProperties[] props = { new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties() };
		props[1].id = 1;
		MotionEvent.PointerCoords[] coords = { new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords() };
		coords[0].x = x0;
		coords[1].x = x1;
		coords[0].y = coords[1].y = 200;
		long t = SystemClock.uptimeMillis();
		// Builds an event with pointer ids 0 and 1, both at y 200; count sets how many of the two
		// pointers the event carries.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, count, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
	}

	@Test
	public void twoFingersZoomThenOneFingerPansWhenSettingsAllowZoom() {
		KaleidooPaintor paintor = start();
		PaintView view = paintor.paintView;
		// ACTION_POINTER_DOWN with pointer index 1 shifted into the index bits, so the second
		// finger lands.
		int second = MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
		fingers(view, MotionEvent.ACTION_DOWN, 100, 0, 1);
		fingers(view, second, 100, 140, 2);
		// With the second finger 40 px from the first, the screen enters mode 3.
		assertEquals(3, paintor.mode);
		// Each move spreads the fingers 40 px further apart. After five steps they sit at 0 and
		// 240, six times the first 40 px gap, and the test asks only for a scale above 2.
		for (int k = 1; k <= 5; k++) fingers(view, MotionEvent.ACTION_MOVE, 100 - 20 * k, 140 + 20 * k, 2);
		float[] zoomed = new float[9];
		view.paintMatrix.getValues(zoomed);
		assertTrue(zoomed[Matrix.MSCALE_X] > 2);
		// The second finger lifts and then the first, leaving mode 4.
		fingers(view, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 0, 240, 2);
		fingers(view, MotionEvent.ACTION_UP, 0, 0, 1);
		assertEquals(4, paintor.mode);

		touch(view, MotionEvent.ACTION_DOWN, 100, 100);
		touch(view, MotionEvent.ACTION_MOVE, 130, 120);
		float[] panned = new float[9];
		view.paintMatrix.getValues(panned);
		// One finger moving by (30, 20) shifts the translation by exactly that amount.
		assertEquals(zoomed[Matrix.MTRANS_X] + 30, panned[Matrix.MTRANS_X], 0.01);
		assertEquals(zoomed[Matrix.MTRANS_Y] + 20, panned[Matrix.MTRANS_Y], 0.01);
		// the stroke the first finger began is dropped, not left in the painting
		assertTrue(paintor.paintEngine.isEmpty());

		// the brush button returns to drawing; with zoom off a second finger keeps drawing
		tap(paintor, "211");
		// The brush button puts the screen back in mode 1.
		assertEquals(1, paintor.mode);
		((Settings) paintor.settings).zoomEnabled = false;
		fingers(view, MotionEvent.ACTION_DOWN, 100, 0, 1);
		fingers(view, second, 100, 140, 2);
		// With zoom off in the screen's settings, a second finger leaves the mode at 1.
		assertEquals(1, paintor.mode);
	}

	@Test
	public void aSlowPinchZoomsAndTheFingerLeftDownPans() {
		KaleidooPaintor paintor = start();
		PaintView view = paintor.paintView;
		// The painting sits 40 px below the top of the screen; touches come through the window.
		view.setTranslationY(40);
		// Events go to the decor view, not the paint view, so the view's 40 px offset lies between
		// the touch and the painting.
		View screen = paintor.getWindow().getDecorView();
		fingers(screen, MotionEvent.ACTION_DOWN, 100, 0, 1);
		fingers(screen, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 140, 2);
		// Twenty 1 px steps each way widen the gap from 40 to 80 px, and the scale must exceed
		// 1.2.
		for (int k = 1; k <= 20; k++) fingers(screen, MotionEvent.ACTION_MOVE, 100 - k, 140 + k, 2);
		float[] zoomed = new float[9];
		view.paintMatrix.getValues(zoomed);
		assertTrue(zoomed[Matrix.MSCALE_X] > 1.2f);

		// A redraw while zoomed leaves the caller's rect as it was.
		Rect dirty = new Rect(10, 10, 20, 20);
		view.redraw(dirty, false);
		assertEquals(new Rect(10, 10, 20, 20), dirty);

		// The first finger lifts; the other one pans on from where it is.
		fingers(screen, MotionEvent.ACTION_POINTER_UP, 80, 160, 2);
		MotionEvent.PointerProperties[] left = { new MotionEvent.PointerProperties() };
		left[0].id = 1;
		MotionEvent.PointerCoords[] at = { new MotionEvent.PointerCoords() };
		at[0].x = 130;
		at[0].y = 200;
		long t = SystemClock.uptimeMillis();
		// Pointer id 1 was last at x 160 and moves to 130 with y still 200, so the x translation
		// drops by 30 and the y translation stays the same.
		screen.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 1, left, at, 0, 0, 1, 1, 0, 0, 0, 0));
		float[] panned = new float[9];
		view.paintMatrix.getValues(panned);
		assertEquals(zoomed[Matrix.MTRANS_X] - 30, panned[Matrix.MTRANS_X], 0.01);
		assertEquals(zoomed[Matrix.MTRANS_Y], panned[Matrix.MTRANS_Y], 0.01);
	}
}
