package app.brush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

import app.pattern.PatternManager;
import paint.PaintEngine;
import stroke.Point;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EveryBrushDrawsTest {

    // Every case of createBrush, and one type from each range it checks (512-784 falls through
    // to 785; 1025 has a tile style, 2001 a tile asset).
    static final int[] TYPES = {39, 40, 41, 50, 51, 53, 55, 64, 80, 81, 96, 112, 129, 130, 131, 132,
            133, 144, 256, 257, 258, 259, 260, 261, 262, 263, 264, 265, 266, 267, 268, 269, 270,
            271, 272, 512, 785, 1025, 1105, 1361, 2001};

    static int changed(Bitmap b, int x0, int x1, int bg) {
        int n = 0;
        for (int y = 0; y < b.getHeight(); y++)
            for (int x = x0; x < x1; x++)
                if (b.getPixel(x, y) != bg) n++;
        return n;
    }

    static PaintEngine engine(int type) {
        PaintEngine e = new PaintEngine(RuntimeEnvironment.getApplication());
        e.resize(200, 200);
        e.setBackgroundColor(Color.GRAY);
        e.clear();
        e.setBrushType(type);
        e.setBrushColor(Color.YELLOW);
        e.setBrushSize(12);
        e.brushStyle = 2;
        return e;
    }

    static void stroke(PaintEngine e) {
        e.touchDown(20, 40);
        for (int i = 1; i < 12; i++) e.touchMove(20 + i * 6, 40 + i * 10);
        e.touchUp(90, 160);
    }

    @Test
    public void everyTypeDrawsAMirroredStroke() {
        List<String> failed = new ArrayList<>();
        for (int type : TYPES) {
            try {
                PaintEngine e = engine(type);
                Bitmap base = e.getBitmap();
                int bg = base.getPixel(0, 0);
                stroke(e);
                // The stroke lies in the left half; mode 2 mirrors it into the right half.
                int left = changed(base, 0, 100, bg), right = changed(base, 100, 200, bg);
                if (left == 0 || right == 0) failed.add(type + " drew nothing");
                // The stamp brushes turn and scale each mirrored stamp as they do the stroke's own.
                else if ((type == 131 || type == 1025) && Math.abs(left - right) > left / 10) failed.add(type + " mirrored " + right + " of " + left);
            } catch (Throwable t) {
                failed.add(type + " threw " + t);
            }
        }
        assertEquals("[]", failed.toString());
    }

    static TileTextureBrush tile(PatternManager patterns, int size) {
        TileTextureBrush brush = (TileTextureBrush) Brush.createBrush(2001, null);
        brush.setColorSource(patterns);
        brush.setSize(size);
        brush.setSymmetry(1, 300, 300);
        brush.onFinish();
        return brush;
    }

    @Test
    public void alphaSizesAndTexturesReachWhatTheBrushesDraw() {
        // The rainbow ribbon's strands take the brush alpha.
        PaintEngine e = engine(267);
        e.setBrushAlpha(128);
        stroke(e);
        for (Paint strand : ((RibbonRainbowBrush) e.brush).paints) assertEquals(128, strand.getAlpha());

        // A spark texture too small for any jitter keeps the spark in place; a pattern may be
        // larger than 100 px.
        assertEquals(0, new SparkBrush().jitterOffset(1, 0.5f));
        PatternManager patterns = new PatternManager(RuntimeEnvironment.getApplication());
        assertEquals(150, patterns.buildPattern(642, 150, Color.RED).getHeight());

        // A tile brush stamps its own size, though another tile brush set up the shared bitmap last.
        TileTextureBrush small = tile(patterns, 60), big = tile(patterns, 100);
        Bitmap b = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        Point p = new Point(150, 150);
        big.drawCurve(new Canvas(b), p, p, p);
        assertNotEquals(0, changed(b, 182, 200, 0));
        b.eraseColor(0);
        small.drawCurve(new Canvas(b), p, p, p);
        assertNotEquals(0, changed(b, 120, 180, 0));
        assertEquals(0, changed(b, 182, 200, 0));
    }
}
