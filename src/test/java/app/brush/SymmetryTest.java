/*
 * Checks the symmetry matrices that a brush builds for a 200x300 canvas. It maps one point through
 * each matrix and compares the rounded offsets from the centre with the expected reflections and
 * turns. Edge mode 4 is checked against exact mirrored pixels.
 */
package app.brush;

import static org.junit.Assert.assertEquals;

import android.graphics.Matrix;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SymmetryTest {

    // A point off the centre of a 200x300 canvas, lying on no mirror axis of the modes below.
    static final float DX = 97, DY = 24;

    /**
     * Maps the test point through every matrix and returns each copy as its rounded offset from
     * the centre (100, 150).
     */
    static Set<String> copies(int mode) {
        Brush brush = new LineBrush();
        brush.setSymmetry(mode, 200, 300);
        Set<String> out = new HashSet<>();
        for (Matrix m : brush.symmetryMatrices) {
            float[] p = { 100 + DX, 150 + DY };
            m.mapPoints(p);
            out.add(Math.round(p[0] - 100) + "," + Math.round(p[1] - 150));
        }
        // Different matrices must give different copies, so any repeated copy fails here.
        assertEquals(brush.symmetryMatrices.length, out.size());
        return out;
    }

    // The point turned by k * 360 / n degrees about the centre, optionally mirrored first.
    static String turned(int k, int n, boolean mirrored) {
        // For k = 1 and n = 4, a is 90 degrees and the unmirrored offset (97, 24) becomes (-24,
        // 97).
        double a = Math.toRadians(360.0 * k / n), x = mirrored ? -DX : DX;
        return Math.round(x * Math.cos(a) - DY * Math.sin(a)) + "," + Math.round(x * Math.sin(a) + DY * Math.cos(a));
    }

    @Test
    public void edgeMirrorsReflectAcrossTheCanvasMidlines() {
        Brush brush = new LineBrush();
        brush.setSymmetry(4, 200, 300);
        float[] p = { 10, 20, 10, 20, 10, 20 };
        // Each of the first three matrices maps its own copy of (10, 20) in place, at offset 2 *
        // i.
        for (int i = 0; i < 3; i++) brush.symmetryMatrices[i].mapPoints(p, 2 * i, p, 2 * i, 1);
        // width - 1 - x and height - 1 - y
        assertEquals("[189.0, 20.0, 10.0, 279.0, 189.0, 279.0]", java.util.Arrays.toString(p));
    }

    @Test
    public void kaleidoModesGiveTheMirroredAndTurnedCopies() {
        // Each pair is a mode and its n; the expected set holds all n turns of the mirrored point
        // plus the n - 1 turns of the original, leaving out the untouched point itself.
        int[][] dihedral = { { 32, 4 }, { 33, 5 }, { 34, 6 }, { 36, 8 }, { 37, 9 } };
        for (int[] mode : dihedral) {
            Set<String> expected = new HashSet<>();
            for (int k = 0; k < mode[1]; k++) {
                expected.add(turned(k, mode[1], true));
                if (k > 0) expected.add(turned(k, mode[1], false));
            }
            assertEquals("mode " + mode[0], expected, copies(mode[0]));
        }
        // Fan modes only turn the point: they give n - 1 rotated copies and no mirrored ones.
        int[][] fans = { { 17, 5 }, { 18, 6 }, { 19, 8 } };
        for (int[] mode : fans) {
            Set<String> expected = new HashSet<>();
            for (int k = 1; k < mode[1]; k++) expected.add(turned(k, mode[1], false));
            assertEquals("mode " + mode[0], expected, copies(mode[0]));
        }
    }
}
