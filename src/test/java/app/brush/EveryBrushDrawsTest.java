package app.brush;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

import paint.PaintEngine;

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

    @Test
    public void everyTypeDrawsAMirroredStroke() {
        List<String> failed = new ArrayList<>();
        for (int type : TYPES) {
            try {
                PaintEngine e = new PaintEngine(RuntimeEnvironment.getApplication());
                e.resize(200, 200);
                e.setBackgroundColor(Color.GRAY);
                e.clear();
                e.setBrushType(type);
                e.setBrushColor(Color.YELLOW);
                e.setBrushSize(12);
                e.brushStyle = 2;
                Bitmap base = e.getBitmap();
                int bg = base.getPixel(0, 0);
                e.touchDown(20, 40);
                for (int i = 1; i < 12; i++) e.touchMove(20 + i * 6, 40 + i * 10);
                e.touchUp(90, 160);
                // The stroke lies in the left half; mode 2 mirrors it into the right half.
                if (changed(base, 0, 100, bg) == 0 || changed(base, 100, 200, bg) == 0) failed.add(type + " drew nothing");
            } catch (Throwable t) {
                failed.add(type + " threw " + t);
            }
        }
        assertEquals("[]", failed.toString());
    }
}
