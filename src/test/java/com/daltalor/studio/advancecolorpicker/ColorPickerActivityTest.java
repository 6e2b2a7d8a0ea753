/*
 * Drives ColorPickerActivity through touches and clicks, then reads the result intent and the
 * brush colour history file. The screen opens for the brush with red at alpha 200. A touch on the
 * hue strip and a touch on the saturation/value square pick a colour, and the confirm button
 * returns it. The history is stored in brushcolor.txt as an int count followed by that many ARGB
 * ints, and it must survive reopening the screen.
 */
package com.daltalor.studio.advancecolorpicker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.io.DataInputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import picker.ColorEntry;
import picker.ColorPickerIds;
import picker.ColorView;

@RunWith(RobolectricTestRunner.class)
public class ColorPickerActivityTest {
  /**
   * Opaque green, which is what hue 120 at full saturation and full value gives.
   */
  private static final int GREEN = 0xFF00FF00;

  private static ColorPickerActivity open() {
    Intent intent = new Intent(RuntimeEnvironment.getApplication(), ColorPickerActivity.class)
        .putExtra("for_brush", true).putExtra("current_color", 0xFFFF0000).putExtra("current-alpha", 200);
    return Robolectric.buildActivity(ColorPickerActivity.class, intent).setup().get();
  }

  private static void touch(Activity activity, int id, float fx, float fy) {
    View v = activity.findViewById(id);
    long t = SystemClock.uptimeMillis();
    // Touch coordinates are fractions of the view's size, so setup() must already have laid the
    // view out.
    MotionEvent e = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fx * v.getWidth(), fy * v.getHeight(), 0);
    v.dispatchTouchEvent(e);
    e.recycle();
  }

  /** Touches hue 120 (x * 359 / width) and full saturation and value, then confirms. */
  private static Intent pickAndConfirm(ColorPickerActivity activity, float hueX, float satX, float valY) {
    touch(activity, ColorPickerIds.HUE_VIEW, hueX, 0.5f);
    touch(activity, ColorPickerIds.SAT_LUM_VIEW, satX, valY);
    activity.findViewById(ColorPickerIds.CONFIRM_BUTTON).performClick();
    // Confirming must set RESULT_OK before the result intent is read.
    assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    return shadowOf(activity).getResultIntent();
  }

  private static List<Integer> brushHistory() throws Exception {
    List<Integer> colors = new ArrayList<>();
    try (DataInputStream in = new DataInputStream(RuntimeEnvironment.getApplication().openFileInput("brushcolor.txt"))) {
      // The file starts with a count, and a count of zero or less reads no colours.
      for (int n = in.readInt(); n > 0; n--) {
        colors.add(in.readInt());
      }
    }
    return colors;
  }

  @Test
  public void hueAndSatLumTouchesReturnGreen() {
    ColorPickerActivity activity = open();
    // A touch at 120/359 of the width gives hue 120; satX 1 and valY 0 pick full saturation and
    // full value, because the top of the square is value 1.
    Intent result = pickAndConfirm(activity, 120f / 359f, 1f, 0f);
    int color = result.getIntExtra("color-selected", 0);
    assertEquals(0xFF, color >>> 24);
    // Red and blue are allowed a delta of 1 for rounding in the HSV conversion.
    assertEquals(0, (color >> 16) & 0xFF, 1);
    assertEquals(0xFF, (color >> 8) & 0xFF);
    assertEquals(0, color & 0xFF, 1);
    // The default of true makes this check fail unless the extra is present and false.
    assertFalse(result.getBooleanExtra("Brush Kid Mode", true));
  }

  @Test
  public void historyTakesNewColorsAtFrontAndSurvivesRestart() throws Exception {
    pickAndConfirm(open(), 120f / 359f, 1f, 0f);
    List<Integer> first = brushHistory();
    // After a single pick the stored history already holds 15 entries, with the new pick first.
    assertEquals(15, first.size());
    assertEquals(GREEN, (int) first.get(0));

    // A restarted screen opens on the newest entry; confirming it again adds no duplicate.
    ColorPickerActivity again = open();
    // The intent still passes red, yet the result is green, so the history entry takes precedence
    // over current_color.
    again.findViewById(ColorPickerIds.CONFIRM_BUTTON).performClick();
    assertEquals(GREEN, shadowOf(again).getResultIntent().getIntExtra("color-selected", 0));
    assertEquals(first, brushHistory());

    // White (saturation 0, value 1) is a preset and never enters the history.
    assertEquals(0xFFFFFFFF, pickAndConfirm(open(), 0.5f, 0f, 0f).getIntExtra("color-selected", 0));
    assertEquals(first, brushHistory());
  }

  @Test
  public void viewsKeepTheirStateThroughDrawing() throws Exception {
    ColorPickerActivity activity = open();
    Canvas canvas = new Canvas(Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888));
    // A draw and then a resize (rotation) keep the indicator on the colour's value.
    View satLum = activity.findViewById(ColorPickerIds.SAT_LUM_VIEW);
    // centerY is private and is read by reflection; halving the view's size must halve its value.
    Field centerY = ColorView.class.getDeclaredField("centerY");
    centerY.setAccessible(true);
    float before = centerY.getFloat(satLum);
    satLum.draw(canvas);
    satLum.layout(0, 0, satLum.getWidth() / 2, satLum.getHeight() / 2);
    assertEquals(before / 2, centerY.getFloat(satLum), 1f);
    // The history grid draws with presets alone.
    HistoryColorView history = activity.findViewById(ColorPickerIds.HISTORY_VIEW);
    ArrayList<ColorEntry> presets = new ArrayList<>();
    presets.add(new ColorEntry(GREEN));
    // The history argument is null, so drawing must cope with having no saved colours.
    history.setColors(presets, null);
    history.draw(canvas);
  }
}
