/*
 * Writes a painted document with RalveVexCodec and reads it into a fresh PaintEngine. It then
 * checks the canvas size, the background, the brush style, each stroke's brush settings, and every
 * point together with its extra values. Two four-point strokes are drawn with brush type 39 and
 * style 17, plus a layer with no points, so the round trip covers strokes both with and without
 * points.
 */
package app.ralvevex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.graphics.Color;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import paint.PaintEngine;
import stroke.Layer;
import stroke.Point;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RalveVexCodecTest {

    @Test
    public void strokesReadBackWithPointsParamsAndSymmetry() throws Exception {
        PaintEngine painting = new PaintEngine(RuntimeEnvironment.getApplication());
        painting.resize(120, 90);
        painting.setBackgroundColor(Color.BLUE);
        painting.clear();
        painting.setBrushType(39);
        // Style 17 is a symmetry mode, and it must come back both on the engine and in each
        // stroke's snapshot.
        painting.brushStyle = 17;
        // Each stroke is one down, two moves and one up, which gives four points; each stroke lies
        // 30 px lower than the one before.
        for (int s = 0; s < 2; s++) {
            painting.touchDown(10, 10 + 30 * s);
            painting.touchMove(30, 20 + 30 * s);
            painting.touchMove(50, 15 + 30 * s);
            painting.touchUp(70, 25 + 30 * s);
        }
        // a layer read with no points is written back as such
        Layer empty = new Layer();
        // The empty layer borrows the first stroke's snapshot instead of drawing one of its own.
        empty.snapshot = painting.getStrokes().get(0).snapshot;
        painting.addStroke(empty);

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // The bytes from writeDocument go straight to readDocument, so the writer and the reader
        // must agree on field order.
        new RalveVexCodec().writeDocument(painting, new DataOutputStream(bytes));
        PaintEngine loaded = new PaintEngine(RuntimeEnvironment.getApplication());
        new RalveVexCodec().readDocument(loaded,
                new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));

        assertEquals(120, loaded.width);
        assertEquals(90, loaded.height);
        assertEquals(Color.BLUE, loaded.getBackgroundColor());
        assertEquals(17, loaded.brushStyle);
        // There are three layers: the two strokes and the empty one, which keeps zero points.
        assertEquals(3, loaded.getStrokeCount());
        assertEquals(0, loaded.getStrokes().get(2).points.size());
        for (int s = 0; s < 2; s++) {
            Layer a = painting.getStrokes().get(s);
            Layer b = loaded.getStrokes().get(s);
            assertEquals(39, b.getBrushType());
            assertEquals(a.snapshot.color, b.snapshot.color);
            assertEquals(a.snapshot.size, b.snapshot.size, 0);
            assertEquals(a.snapshot.seed, b.snapshot.seed);
            assertEquals(17, b.snapshot.style);
            assertEquals(4, b.points.size());
            for (int i = 0; i < 4; i++) {
                Point p = a.points.get(i);
                Point q = b.points.get(i);
                assertEquals(p, q);
                // the rainbow brush records size and colour for every point
                assertEquals(2, q.extra.length);
                assertArrayEquals(p.extra, q.extra, 0);
            }
        }
    }
}
