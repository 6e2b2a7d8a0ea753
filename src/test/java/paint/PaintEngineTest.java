/*
 * Exercises PaintEngine with real native drawing on 200x200 engines: white strokes on black, brush
 * 81, size 6, spacing 1, and a symmetry set directly in brushStyle. One test fills the undo
 * history past its depth and checks what stays in the base bitmap and that a new stroke drops
 * redo. The other serializes a painting with RalveVexCodec, reads it into a fresh engine and runs
 * its RenderTask synchronously against a holder that draws into a bitmap.
 */
package paint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import app.ralvevex.RalveVexCodec;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PaintEngineTest {

    static PaintEngine engine(int symmetry) {
        PaintEngine e = new PaintEngine(RuntimeEnvironment.getApplication());
        e.resize(200, 200);
        e.setBackgroundColor(Color.BLACK);
        e.clear();
        e.setBrushType(81);
        e.setBrushSpacing(1);
        e.setBrushColor(Color.WHITE);
        e.setBrushSize(6);
        e.brushStyle = symmetry;
        return e;
    }

    // A horizontal stroke at height y from x0 to x1.
    static void stroke(PaintEngine e, int y, int x0, int x1) {
        e.touchDown(x0, y);
        // For x0 = 20 and x1 = 180 this sends moves at 30, 40, … 170 (15 moves), then lifts at
        // 180; for 90 to 110 it sends one move at 100.
        for (int x = x0 + 10; x < x1; x += 10) {
            e.touchMove(x, y);
        }
        e.touchUp(x1, y);
    }

    static boolean painted(Bitmap b, int x, int y) {
        // The brush is white on black, so a red channel above 200 means stroke and 0 means
        // background.
        return Color.red(b.getPixel(x, y)) > 200;
    }

    @Test
    public void historyKeepsFiveStepsAndBakesOlderStrokes() {
        PaintEngine e = engine(1);
        // Seven strokes at y = 20, 40, … 140.
        for (int i = 0; i < 7; i++) {
            stroke(e, 20 + 20 * i, 20, 180);
        }
        // Five undos succeed; the sixth returns null and shows the "nothing to undo" toast.
        for (int i = 0; i < 5; i++) {
            assertNotNull(e.undo());
        }
        assertNull(e.undo());
        assertEquals(RuntimeEnvironment.getApplication().getString(UiText.nothingToUndo),
                ShadowToast.getTextOfLatestToast());
        // After five undos, y = 20 and 40 still show, while y = 60 up to 140 are gone.
        Bitmap base = e.getBitmap();
        // the two oldest strokes were baked into the snapshot and stay
        assertTrue(painted(base, 100, 20));
        assertTrue(painted(base, 100, 40));
        assertFalse(painted(base, 100, 60));
        assertFalse(painted(base, 100, 140));
        // a new stroke drops the redo steps
        stroke(e, 190, 20, 180);
        assertNull(e.redo());
    }

    @Test
    public void movieReplaysALoadedPaintingOnTheSurface() throws Exception {
        // One short stroke centred at x = 100, 50 px above the canvas centre.
        PaintEngine e = engine(17);
        stroke(e, 50, 90, 110);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        new RalveVexCodec().writeDocument(e, new DataOutputStream(bytes));
        PaintEngine movie = new PaintEngine(RuntimeEnvironment.getApplication());
        // The brush type is set before reading, as engine() does for the original.
        movie.setBrushType(81);
        new RalveVexCodec().readDocument(movie,
                new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
        // Resizes to the size read from the document, 200x200 here.
        movie.resize(movie.width, movie.height);

        Bitmap screen = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        movie.setHandler(new Handler(Looper.getMainLooper()));
        movie.renderState = 1;
        // RenderTask is an inner class, so it is built on movie; run() is called on the test
        // thread, not started on its own thread.
        movie.new RenderTask(new FakeHolder(screen)).run();
        assertEquals(4, movie.renderState);
        assertTrue(painted(screen, 100, 50));
        // five-fold rotation: the copy turned by 144 degrees lies near
        // (100 + 50 sin 144, 100 - 50 cos 144)
        assertTrue(painted(screen, 129, 140));
        // (100, 150) is the stroke turned by 180 degrees, which a five-fold turn (steps of 72)
        // never reaches.
        assertFalse(painted(screen, 100, 150));
    }

    /**
     * Every lockCanvas call draws onto the one bitmap, so what RenderTask paints ends up in
     * screen; posting does nothing, and the frame is fixed at 200x200 to match.
     */
    static class FakeHolder implements SurfaceHolder {
        final Bitmap bitmap;

        FakeHolder(Bitmap b) {
            bitmap = b;
        }

        public Canvas lockCanvas() { return new Canvas(bitmap); }
        public Canvas lockCanvas(Rect dirty) {
            Canvas c = new Canvas(bitmap);
            // A dirty rectangle limits drawing to that region, as a real surface lock would.
            if (dirty != null) c.clipRect(dirty);
            return c;
        }
        public void unlockCanvasAndPost(Canvas canvas) { }
        public void addCallback(Callback callback) { }
        public void removeCallback(Callback callback) { }
        public boolean isCreating() { return false; }
        public void setType(int type) { }
        public void setFixedSize(int width, int height) { }
        public void setSizeFromLayout() { }
        public void setFormat(int format) { }
        public void setKeepScreenOn(boolean screenOn) { }
        public Rect getSurfaceFrame() { return new Rect(0, 0, 200, 200); }
        public Surface getSurface() { return null; }
    }
}
