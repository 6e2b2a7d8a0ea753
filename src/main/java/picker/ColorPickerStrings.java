package picker;

import com.daltalor.studio.kaleidoo.R;

/** String resource ids of the color picker screen. */
public final class ColorPickerStrings {
  public static final int BRUSH_TITLE = R.string.picker_brush_title;
  public static final int BACKGROUND_TITLE = R.string.picker_background_title;
}
