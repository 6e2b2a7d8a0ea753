/*
 * Runs a full-screen color picker that returns its choice to the caller as an activity result.
 * onCreate reads the starting color, alpha and brush-or-background mode from the launch Intent. It
 * loads both saved histories, makes this activity the click and touch listener of the picker
 * views, and shows the newest history color. Touches write into the shared hsv array, and
 * updateColors pushes that array to every view. Confirming puts a new color at the front of the
 * matching history, saves it and finishes with RESULT_OK, while cancel finishes with
 * RESULT_CANCELED.
 */
package com.daltalor.studio.advancecolorpicker;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Random;

import picker.ColorEntry;
import picker.ColorPickerIds;
import picker.ColorPickerLayout;
import picker.ColorPickerStrings;

public class ColorPickerActivity extends Activity implements View.OnClickListener, View.OnTouchListener,
        CompoundButton.OnCheckedChangeListener {
  private String logTag = "Advance Color Picker";
  private boolean brushKidMode = false;
  /**
   * Each list holds ColorEntry items: brushColors and backgroundColors are the recent-color
   * histories, and presetColors holds the fixed black and white swatches that historyView shows
   * before either history.
   */
  private ArrayList brushColors = new ArrayList();
  private ArrayList backgroundColors = new ArrayList();
  private ArrayList presetColors = new ArrayList();
  private int selectedColor;
  private int selectedAlpha = 255;
  private boolean forBrush;
  private int screenWidth;
  private int screenHeight;
  private float scaleDensity;
  HueView hueView;
  SatView satView;
  LumView lumView;
  SatLumView satLumView;
  HistoryColorView historyView;
  OldNewColorView oldNewView;
  Button confirmButton;
  Button cancelButton;
  ToggleButton randomToggle;
  View panel;
  /**
   * Shared working color: hue in degrees, saturation and value from 0 to 1. The views' selectAt
   * calls write into it and updateColors reads it.
   */
  private float[] hsv = new float[3];
  private final String brushFileName = "brushcolor.txt";
  private final String backgroundFileName = "backgroundcolor.txt";

  private int getDisplayHeight() {
    DisplayMetrics dm = new DisplayMetrics();
    getWindowManager().getDefaultDisplay().getMetrics(dm);
    return dm.heightPixels;
  }

  private float getScaledDensity() {
    DisplayMetrics dm = new DisplayMetrics();
    getWindowManager().getDefaultDisplay().getMetrics(dm);
    return dm.scaledDensity;
  }

  private int getDisplayWidth() {
    DisplayMetrics dm = new DisplayMetrics();
    getWindowManager().getDefaultDisplay().getMetrics(dm);
    return dm.widthPixels;
  }

  /**
   * Linear search by exact ARGB value. Any exception, such as a null list or an element that is
   * not a ColorEntry, counts as not found.
   */
  private boolean containsColor(ArrayList list, int color) {
    try {
      for (Iterator i = list.iterator(); i.hasNext(); ) {
        ColorEntry entry = (ColorEntry) i.next();
        if (entry.color == color) {
          return true;
        }
      }
      return false;
    } catch (Exception ex) {
      ex.printStackTrace();
      return false;
    }
  }

  @Override
  public void onCheckedChanged(CompoundButton button, boolean isChecked) {
    brushKidMode = isChecked;
    oldNewView.setRandomColor(isChecked);
    oldNewView.setColor(hsv);
  }

  private void addPresetColors() {
    presetColors.add(new ColorEntry(Color.BLACK));
    presetColors.add(new ColorEntry(Color.WHITE));
  }

  @Override
  public void onClick(View v) {
    // Only the preview swatch confirms here. The other views also register this listener, but
    // onTouch consumes their touches first.
    if (v.getId() == ColorPickerIds.OLD_NEW_VIEW) {
      confirmSelection();
    }
  }

  private void confirmSelection() {
    log(logTag, "select color " + selectedColor);
    if (forBrush) {
      try {
        // A new color goes to the front and the last entry is dropped, so the history keeps its
        // length: 15 entries stay 15 and lose the oldest. A color already in the history or the
        // presets is neither added nor moved.
        if (!containsColor(brushColors, selectedColor) && !containsColor(presetColors, selectedColor)) {
          brushColors.add(0, new ColorEntry(selectedColor));
          brushColors.remove(brushColors.size() - 1);
          saveBrushColors();
        }
      } catch (Exception ex) {
        ex.printStackTrace();
      }
    } else {
      try {
        if (!containsColor(backgroundColors, selectedColor) && !containsColor(presetColors, selectedColor)) {
          backgroundColors.add(0, new ColorEntry(selectedColor));
          backgroundColors.remove(backgroundColors.size() - 1);
          saveBackgroundColors();
        }
      } catch (Exception ex) {
        ex.printStackTrace();
      }
    }
    // Alpha is returned exactly as received, since nothing in the picker changes selectedAlpha.
    Intent intent = new Intent();
    intent.putExtra("color-selected", selectedColor);
    intent.putExtra("alpha-selected", selectedAlpha);
    if (forBrush) {
      intent.putExtra("Brush Kid Mode", brushKidMode);
    }
    setResult(RESULT_OK, intent);
    finish();
  }

  private void loadBrushColors() {
    loadColors(brushColors, brushFileName);
  }

  private void loadBackgroundColors() {
    loadColors(backgroundColors, backgroundFileName);
  }

  /**
   * Reads a big-endian int count followed by that many ARGB ints, the layout saveColors writes,
   * and appends them to list. On any failure, entries already read stay, and the random fill is
   * appended after them.
   */
  private void loadColors(ArrayList list, String fileName) {
    try (InputStream fis = openFileInput(fileName)) {
      DataInputStream in = new DataInputStream(fis);
      int num = in.readInt();
      for (int i = 0; i < num; i++) {
        list.add(new ColorEntry(in.readInt()));
      }
      in.close();
      fis.close();
    } catch (Exception ex) {
      ex.printStackTrace();
      // No saved history yet: fill with random colors
      Random random = new Random();
      for (int i = 0; i < 15; i++) {
        // nextInt(255) yields 0 to 254, so each channel stays below 255. Alpha is fully opaque.
        int color = Color.argb(255, random.nextInt(255), random.nextInt(255), random.nextInt(255));
        list.add(new ColorEntry(color));
      }
    }
  }

  /**
   * Empty here, so every log call does nothing unless a subclass overrides it.
   */
  protected void log(String tag, String content) {
  }

  private void saveBrushColors() {
    saveColors(brushColors, brushFileName);
  }

  private void saveBackgroundColors() {
    saveColors(backgroundColors, backgroundFileName);
  }

  /**
   * Failures are printed and swallowed, so the history in memory can differ from the file.
   */
  private void saveColors(ArrayList list, String fileName) {
    // MODE_PRIVATE replaces the file on each save.
    try (OutputStream fos = openFileOutput(fileName, MODE_PRIVATE)) {
      DataOutputStream out = new DataOutputStream(fos);
      out.writeInt(list.size());
      for (int i = 0; i < list.size(); i++) {
        out.writeInt(((ColorEntry) list.get(i)).color);
      }
      out.close();
      fos.close();
    } catch (FileNotFoundException ex) {
      ex.printStackTrace();
    } catch (IOException ex) {
      ex.printStackTrace();
    }
  }

  private void updateColors() {
    // HSVToColor with no alpha gives an opaque color. selectedAlpha travels separately.
    selectedColor = Color.HSVToColor(hsv);
    hueView.setColor(hsv);
    satView.setColor(hsv);
    lumView.setColor(hsv);
    satLumView.setColor(hsv);
    oldNewView.setColor(hsv);
  }

  /**
   * When the toggle was on, setChecked(false) also runs onCheckedChanged, which redraws the
   * preview from hsv.
   */
  public void disableRandomColor() {
    oldNewView.setRandomColor(false);
    brushKidMode = false;
    randomToggle.setChecked(false);
  }

  @Override
  public void onCreate(Bundle icicle) {
    super.onCreate(icicle);
    log(logTag, "onCreate");
    // requestWindowFeature must come before setContentView.
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    setContentView(ColorPickerLayout.COLOR_PICKER);
    panel = findViewById(ColorPickerIds.PANEL);
    hueView = (HueView) findViewById(ColorPickerIds.HUE_VIEW);
    lumView = (LumView) findViewById(ColorPickerIds.LUM_VIEW);
    satView = (SatView) findViewById(ColorPickerIds.SAT_VIEW);
    satLumView = (SatLumView) findViewById(ColorPickerIds.SAT_LUM_VIEW);
    historyView = (HistoryColorView) findViewById(ColorPickerIds.HISTORY_VIEW);
    oldNewView = (OldNewColorView) findViewById(ColorPickerIds.OLD_NEW_VIEW);
    // These views draw with Canvas.clipPath, which hardware acceleration rejects on older
    // releases.
    hueView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    lumView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    satView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    satLumView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    historyView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    oldNewView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    randomToggle = (ToggleButton) findViewById(ColorPickerIds.RANDOM_TOGGLE);
    randomToggle.setOnCheckedChangeListener(this);
    // The toggle and brushKidMode start off together.
    randomToggle.setChecked(false);
    brushKidMode = false;
    hueView.setOnClickListener(this);
    lumView.setOnClickListener(this);
    satView.setOnClickListener(this);
    historyView.setOnClickListener(this);
    oldNewView.setOnClickListener(this);
    satLumView.setOnClickListener(this);
    hueView.setOnTouchListener(this);
    lumView.setOnTouchListener(this);
    satView.setOnTouchListener(this);
    historyView.setOnTouchListener(this);
    satLumView.setOnTouchListener(this);
    satLumView.setScreenSize(getDisplayWidth(), getDisplayHeight());
    confirmButton = (Button) findViewById(ColorPickerIds.CONFIRM_BUTTON);
    cancelButton = (Button) findViewById(ColorPickerIds.CANCEL_BUTTON);
    confirmButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        ColorPickerActivity.this.confirmSelection();
      }
    });
    cancelButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Intent intent = new Intent();
        ColorPickerActivity.this.setResult(RESULT_CANCELED, intent);
        ColorPickerActivity.this.finish();
      }
    });
    Intent intent = getIntent();
    // Without extras, the picker starts from opaque black, in brush mode.
    selectedColor = intent.getIntExtra("current_color", Color.BLACK);
    selectedAlpha = intent.getIntExtra("current-alpha", 255);
    Color.colorToHSV(selectedColor, hsv);
    forBrush = intent.getBooleanExtra("for_brush", true);
    TextView titleText = (TextView) findViewById(ColorPickerIds.TITLE);
    titleText.setText(forBrush ? ColorPickerStrings.BRUSH_TITLE : ColorPickerStrings.BACKGROUND_TITLE);
    addPresetColors();
    // Both histories are loaded whatever the mode, though only the one matching forBrush is shown
    // and can be saved.
    loadBrushColors();
    loadBackgroundColors();
    screenHeight = getDisplayHeight();
    screenWidth = getDisplayWidth();
    scaleDensity = getScaledDensity();
    satLumView.setScaleDensity(scaleDensity);
    hueView.setScaleDensity(scaleDensity);
    hueView.setColor(selectedColor);
    hueView.invalidate();
    satView.setScaleDensity(scaleDensity);
    satView.setColor(selectedColor);
    lumView.setScaleDensity(scaleDensity);
    lumView.setColor(selectedColor);
    oldNewView.setScaleDensity(scaleDensity);
    oldNewView.setAlpha(selectedAlpha);
    oldNewView.setColor(selectedColor);
    historyView.setScaleDensity(scaleDensity);
    if (forBrush) {
      historyView.setColors(presetColors, brushColors);
      // get(0) needs a non-empty history. loadColors supplies 15 entries when no file can be read.
      oldNewView.initialColor = ((ColorEntry) brushColors.get(0)).color;
    } else {
      historyView.setColors(presetColors, backgroundColors);
      oldNewView.initialColor = ((ColorEntry) backgroundColors.get(0)).color;
      // Kid mode applies only to brushes. INVISIBLE keeps the label's space.
      findViewById(ColorPickerIds.BRUSH_KID_LABEL).setVisibility(View.INVISIBLE);
    }
    if (Intent.ACTION_PICK.equals(getIntent().getAction())) {
    }
    // hsv is replaced by the newest history color, so updateColors sets selectedColor and every
    // view from that entry rather than from the current_color extra.
    Color.colorToHSV(oldNewView.initialColor, hsv);
    updateColors();
  }

  @Override
  protected void onDestroy() {
    hueView.release();
    satView.release();
    oldNewView.release();
    lumView.release();
    historyView.release();
    satLumView.release();
    randomToggle.setOnCheckedChangeListener(null);
    presetColors.clear();
    presetColors = null;
    backgroundColors.clear();
    backgroundColors = null;
    brushColors.clear();
    brushColors = null;
    hueView = null;
    satView = null;
    lumView = null;
    historyView = null;
    oldNewView = null;
    confirmButton = null;
    cancelButton = null;
    hsv = null;
    super.onDestroy();
    System.gc();
  }

  @Override
  public boolean onTouch(View v, MotionEvent event) {
    try {
      int id = v.getId();
      float x = event.getX();
      float y = event.getY();
      if (id == ColorPickerIds.HUE_VIEW) {
        // Hue, combined and history picks turn random mode off, while saturation and luminance
        // picks leave it on.
        hueView.selectAt(x, y, hsv);
        disableRandomColor();
      } else if (id == ColorPickerIds.SAT_VIEW) {
        satView.selectAt(x, y, hsv);
      } else if (id == ColorPickerIds.LUM_VIEW) {
        lumView.selectAt(x, y, hsv);
      } else if (id == ColorPickerIds.SAT_LUM_VIEW) {
        disableRandomColor();
        satLumView.selectAt(x, y, hsv);
      } else if (id == ColorPickerIds.HISTORY_VIEW) {
        int color = historyView.colorAt(x, y);
        // 1 means no color cell was hit
        if (color == 1) {
          return true;
        }
        disableRandomColor();
        // A history hit sets the color directly, and hsv is rebuilt from it so updateColors keeps
        // every view in step.
        selectedColor = color;
        Color.colorToHSV(selectedColor, hsv);
      } else {
        return true;
      }
      updateColors();
      // Returning true consumes every event, so these views never reach their own click handling.
      // oldNewView has no touch listener, so its clicks still reach onClick.
      return true;
    } catch (NullPointerException ex) {
      // Absorbs touches that arrive after onDestroy has nulled the views.
      ex.printStackTrace();
      return true;
    }
  }
}
