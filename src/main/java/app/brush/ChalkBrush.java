package app.brush;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.DiscretePathEffect;
import android.graphics.Paint;
import android.graphics.Shader;

import java.util.Random;

/**
 * A dusty stroke: the line is filled through a grain of random holes and its edges wander.
 */
public class ChalkBrush extends LineBrush {

    private static Bitmap grain;

    public ChalkBrush() {
        type = 262;
        if (grain == null) {
            // An alpha-only tile, so the shader paints in the paint's colour; about 40% is holes.
            int[] dots = new int[32 * 32];
            Random r = new Random(262);
            for (int i = 0; i < dots.length; i++) {
                dots[i] = r.nextInt(10) < 6 ? 0xFFFFFFFF : 0;
            }
            grain = Bitmap.createBitmap(dots, 32, 32, Bitmap.Config.ARGB_8888).extractAlpha();
        }
    }

    @Override
    public void onFinish() {
        super.onFinish();
        paint.setStrokeCap(Paint.Cap.BUTT);
        paint.setShader(new BitmapShader(grain, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
        paint.setPathEffect(new DiscretePathEffect(4, currentSize / 5 + 1));
    }
}
