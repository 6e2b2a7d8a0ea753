package app.brush;

import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

import app.pattern.PatternManager;

/**
 * ScatterBrush variant that always draws with {@link PorterDuffXfermode SRC_OVER}.
 */
public class MarkerBrush extends ScatterBrush {


    public MarkerBrush(int type, PatternManager pattern) {
        super(type, pattern);
        // Assigned after the super constructor, so this replaces any stampMode set there.
        stampMode = new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER);


    }


}
