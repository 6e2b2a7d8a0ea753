/*
 * Collects the color picker layout's view ids as constants, so the picker code can find its panel,
 * its color views, its history, its toggle, its label and its buttons without naming R.
 */
package picker;

import com.daltalor.studio.kaleidoo.R;

/** View ids of the color picker layout. */
public final class ColorPickerIds {
  public static final int PANEL = R.id.picker_panel;
  public static final int TITLE = R.id.picker_title;
  public static final int HUE_VIEW = R.id.picker_hue;
  public static final int SAT_VIEW = R.id.picker_sat;
  public static final int LUM_VIEW = R.id.picker_lum;
  public static final int SAT_LUM_VIEW = R.id.picker_sat_lum;
  public static final int HISTORY_VIEW = R.id.picker_history;
  public static final int OLD_NEW_VIEW = R.id.picker_old_new;
  public static final int RANDOM_TOGGLE = R.id.picker_random;
  public static final int BRUSH_KID_LABEL = R.id.picker_kid_label;
  public static final int CONFIRM_BUTTON = R.id.picker_confirm;
  public static final int CANCEL_BUTTON = R.id.picker_cancel;
}
