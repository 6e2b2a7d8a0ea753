package picker;

import com.daltalor.studio.kaleidoo.R;

/** Layout of the color picker screen. */
public final class ColorPickerLayout {
  public static final int COLOR_PICKER = R.layout.color_picker;
}
