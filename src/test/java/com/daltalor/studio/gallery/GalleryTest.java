/*
 * Saves paintings from the real painting screen, then drives the thumbnail grid and the
 * full-screen gallery over those files. Saves go through AsyncTask, which is made to run inline so
 * that each save finishes before the test goes on. The main looper is idled or stepped by hand to
 * run posted work. Each test saves its own paintings and relies on their names being distinct
 * timestamps, which is why saves happen a second apart.
 */
package com.daltalor.studio.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import com.daltalor.studio.kaleidoo.R;
import com.daltalor.studio.paintor.KaleidooPaintor;
import com.daltalor.studio.paintorcore.gallery.DrawingGallery;
import com.daltalor.studio.paintorcore.paintor.PaintorActivity;

import java.time.Duration;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import app.ralvevex.ImageManager;
import paint.PaintItem;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GalleryTest {

    @Before
    public void runSavesInline() {
        // AsyncTask work runs on the calling thread, so a save's file exists once saveThenContinue
        // and the idle after it return.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    // Saves the painting screen's blank canvas as the app does; names are timestamps, so each
    // save waits for the next second.
    private static ArrayList<String> saveFromPaintingScreen(int count) throws InterruptedException {
        // BLANK_ACTION opens an empty canvas, and setClass points the intent at the app's painting
        // screen.
        Intent intent = new Intent(PaintorActivity.BLANK_ACTION)
                .setClass(RuntimeEnvironment.getApplication(), KaleidooPaintor.class);
        ActivityController<KaleidooPaintor> screen = Robolectric.buildActivity(KaleidooPaintor.class, intent).setup();
        KaleidooPaintor paintor = screen.get();
        // The canvas is sized to the view a moment after start.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        for (int i = 0; i < count; i++) {
            // Without this pause, a second save in the same second would get the first save's
            // name, and the listing would count one painting fewer.
            if (i > 0) Thread.sleep(1000);
            // idle() runs whatever the save posted back to the main thread before the next save or
            // the listing.
            paintor.saveThenContinue();
            shadowOf(Looper.getMainLooper()).idle();
        }
        ArrayList items = new ArrayList();
        // listSavedItems fills a raw list with PaintItem objects; their names are what the edit
        // and play intents must later carry.
        paintor.storage.listSavedItems(items);
        ArrayList<String> names = new ArrayList<>();
        for (Object item : items) names.add(((PaintItem) item).getName());
        // The screen goes through pause, stop and destroy so that its lifecycle ends before the
        // gallery screens are built.
        screen.pause().stop().destroy();
        return names;
    }

    /**
     * Opens the gallery on the painting at the given index, passed in the paint_index extra.
     */
    private static KaleidooGalleryActivity openGallery(int index) {
        Intent intent = new Intent().setClass(RuntimeEnvironment.getApplication(), KaleidooGalleryActivity.class)
                .putExtra("paint_index", index);
        return Robolectric.buildActivity(KaleidooGalleryActivity.class, intent).setup().get();
    }

    @Test
    public void savedPaintingsShowAsThumbnailsAndTapOpensGalleryOnIt() throws Exception {
        // Both saves must appear in the listing as separate items.
        assertEquals(2, saveFromPaintingScreen(2).size());
        KaleidooThumbnailActivity thumbs = Robolectric.buildActivity(KaleidooThumbnailActivity.class).setup().get();
        GridView grid = thumbs.findViewById(R.id.gallery_grid);
        assertEquals(2, grid.getCount());
        // getView(1, null, grid) builds the second cell from scratch, and its drawable must hold a
        // loaded thumbnail bitmap.
        ImageView second = (ImageView) grid.getAdapter().getView(1, null, grid);
        assertNotNull(((BitmapDrawable) second.getDrawable()).getBitmap());

        // Clicking the second cell must start the gallery, and the gallery built from that intent
        // then selects the same index.
        grid.performItemClick(second, 1, 1);
        Intent started = shadowOf(thumbs).getNextStartedActivity();
        assertEquals(KaleidooGalleryActivity.class.getName(), started.getComponent().getClassName());
        KaleidooGalleryActivity gallery = Robolectric.buildActivity(KaleidooGalleryActivity.class, started).setup().get();
        assertEquals(1, ((DrawingGallery) gallery.findViewById(R.id.gallery_view)).getSelectedItemPosition());
    }

    @Test
    public void paintControlEditsTheShownPainting() throws Exception {
        ArrayList<String> names = saveFromPaintingScreen(2);
        KaleidooGalleryActivity gallery = openGallery(1);
        gallery.findViewById(R.id.gallery_paint).performClick();
        Intent started = shadowOf(gallery).getNextStartedActivity();
        assertEquals(KaleidooPaintor.class.getName(), started.getComponent().getClassName());
        assertEquals(PaintorActivity.EDIT_ACTION, started.getAction());
        // The gallery shows index 1, so its name must match names.get(1); the test relies on the
        // gallery listing paintings in the same order that listSavedItems returns them.
        assertEquals(names.get(1), started.getStringExtra("paint_name"));
    }

    @Test
    public void playControlPlaysTheShownPainting() throws Exception {
        ArrayList<String> names = saveFromPaintingScreen(1);
        KaleidooGalleryActivity gallery = openGallery(0);
        // With a single save, index 0 is the only painting.
        gallery.findViewById(R.id.gallery_play).performClick();
        Intent started = shadowOf(gallery).getNextStartedActivity();
        assertEquals(PaintorActivity.MOVIE_ACTION, started.getAction());
        assertEquals(names.get(0), started.getStringExtra("paint_name"));
    }

    @Test
    public void flingStepsOnePainting() throws Exception {
        saveFromPaintingScreen(2);
        KaleidooGalleryActivity gallery = openGallery(0);
        DrawingGallery view = gallery.findViewById(R.id.gallery_view);
        View controls = gallery.findViewById(R.id.gallery_controls);
        // A velocity of -9000 checks that speed adds no steps beyond one.
        long t = SystemClock.uptimeMillis();
        // A leftward swipe, however fast, moves one painting on.
        view.onFling(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 200, 0),
                MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 20, 200, 0), -9000, 0);
        // The controls hide while the step is in flight.
        assertEquals(View.INVISIBLE, controls.getVisibility());
        // The step animates by re-posting itself until its time runs out: move the clock by frames.
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // Each frame moves the clock 16 ms and runs at most one posted task, so 100 frames give
        // the animation 1.6 s to finish.
        for (int frame = 0; frame < 100; frame++) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(16));
            if (!looper.isIdle()) looper.runOneTask();
        }
        // Once the step ends, the next painting is selected and the controls show again.
        assertEquals(1, view.getSelectedItemPosition());
        assertEquals(View.VISIBLE, controls.getVisibility());
    }

    @Test
    public void emptyFolderShowsNothingToPick() {
        // With nothing saved, the grid has no cells.
        KaleidooThumbnailActivity thumbs = Robolectric.buildActivity(KaleidooThumbnailActivity.class).setup().get();
        assertEquals(0, ((GridView) thumbs.findViewById(R.id.gallery_grid)).getCount());
        KaleidooGalleryActivity gallery = Robolectric.buildActivity(KaleidooGalleryActivity.class).setup().get();
        // Opened with no paint_index on an empty folder, the gallery shows no items and removes
        // the controls entirely (GONE rather than INVISIBLE).
        assertEquals(0, ((DrawingGallery) gallery.findViewById(R.id.gallery_view)).getCount());
        assertEquals(View.GONE, gallery.findViewById(R.id.gallery_controls).getVisibility());
    }
}
