/*
 * Sets up a paint for solid filled shapes, starting red, with no size or tunable parameters. Each
 * stroke update may pick a random colour and then reapplies every paint setting through onFinish.
 */
package app.brush;

import android.graphics.Color;
import android.graphics.Paint;
import android.util.Log;

public class FillBrush extends Brush {
    private String brushName = "FillBrush";

    public FillBrush(int flags) {
        type = 51;
        setFlags(flags);
        maxSize = 0.0f;
        minSize = 0.0f;
        currentSize = 0.0f;
        reversed = true;
        pathStarted = true;
        color = Color.RED;
    }

    @Override
    public float[] getParamValues() {
        // There are no tunable parameters, so null is returned and setParamValues ignores its
        // input.
        return null;
    }

    @Override
    public void onStrokeUpdate() {
        // A random colour is taken only when usesPressure is set; without config the previous
        // colour stays and an error is logged.
        if (usesPressure) {
            if (config != null) {
                color = config.randomColor();
            } else {
                Log.e(brushName, "no random color picker");
            }
        }
        onFinish();
    }

    @Override
    public void onFinish() {
        paint.setAntiAlias(true);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(color);
        // Alpha is set after the colour because setColor also replaces the paint's alpha.
        paint.setAlpha(alpha);
    }

    @Override
    public void setParamValues(float[] paramValues) {
    }
}
