/*
 * Draws the preset and history colors as a grid of rounded swatches and maps touch points back to
 * a color. On the first draw that sees a zero viewWidth, layoutCells sizes eight columns to the
 * width, picks one or two rows by height, and stores each entry's rectangle in its bounds.
 * drawColors then fills and outlines each laid-out cell, and colorAt searches those same bounds.
 */
package com.daltalor.studio.advancecolorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.Iterator;

import picker.ColorEntry;

public class HistoryColorView extends View {
  private Paint paint = new Paint();
  private Path clipPath = new Path();
  private ArrayList presetColors;
  private ArrayList historyColors;
  private float density;
  public int viewHeight;
  public int viewWidth;
  private float padding = 2.0F;
  private int rows;
  private int columns;
  private float cellSize;
  private float spacing;
  private String logTag = "RecentColorView";
  private Context context;

  private void drawColors(ArrayList colors, Canvas canvas) {
    this.paint.reset();
    this.paint.setAntiAlias(true);
    // Nothing is drawn for a list not set yet.
    if (colors == null) {
      return;
    }
    for (ColorEntry entry : (ArrayList<ColorEntry>) colors) {
      // Cells past the visible grid were never laid out
      if (entry.bounds.isEmpty()) {
        return;
      }
      canvas.save();
      this.clipPath.reset();
      this.clipPath.addRoundRect(entry.bounds, 4.0F * density, 4.0F * density, Path.Direction.CW);
      // Clipping to the rounded cell keeps the fill and outline inside it. save and restore drop
      // the clip before the next cell.
      canvas.clipPath(this.clipPath);
      this.paint.setStyle(Paint.Style.FILL);
      this.paint.setColor(entry.color);
      canvas.drawPath(this.clipPath, this.paint);
      this.paint.setStyle(Paint.Style.STROKE);
      this.paint.setColor(Color.DKGRAY);
      this.paint.setStrokeWidth(1.0F * density);
      canvas.drawPath(this.clipPath, this.paint);
      canvas.restore();
    }
  }

  /**
   * Presets are placed first, then history, wrapping to a new row when the next cell would pass
   * viewWidth. count includes the presets, but the limit is checked only for history: with 2
   * presets and an 8 by 2 grid, placement stops after 14 history entries.
   */
  private void layoutCells() {
    computeLayout();
    int cellWidth = (int) this.cellSize;
    float x = this.padding;
    float y = this.padding;
    int count = 0;
    if (this.presetColors != null) {
      for (ColorEntry entry : (ArrayList<ColorEntry>) this.presetColors) {
        if (x + cellWidth > viewWidth) {
          x = this.padding;
          y += ((float) cellWidth) + this.spacing;
        }
        entry.bounds.set(x, y, ((float) cellWidth) + x, ((float) cellWidth) + y);
        x += ((float) cellWidth) + this.spacing;
        count++;
      }
    }
    if (this.historyColors != null) {
      for (ColorEntry entry : (ArrayList<ColorEntry>) this.historyColors) {
        if (x + cellWidth > viewWidth) {
          x = this.padding;
          y += ((float) cellWidth) + this.spacing;
        }
        entry.bounds.set(x, y, ((float) cellWidth) + x, ((float) cellWidth) + y);
        x += ((float) cellWidth) + this.spacing;
        count++;
        if (count >= this.columns * this.rows) {
          return;
        }
      }
    }
  }

  private void computeLayout() {
    this.spacing = (float) ((int) (5.0F * density));
    this.columns = 8;
    this.rows = 2;
    // Eight cells and seven gaps fill the width between the paddings. For example, width 400 at
    // density 2 gives spacing 10 and cellSize (400-2-2-70)/8 = 40.75, which layoutCells truncates
    // to 40. The view then needs 2*40.75+10+2 = 93.5 px of height for two rows.
    this.cellSize = (((((float) viewWidth) - this.padding) - this.padding) - ((float) 7 * this.spacing)) / ((float) 8);
    if ((this.cellSize * 2.0F) + this.spacing + this.padding > ((float) viewHeight)) {
      this.rows = 1;
    } else {
      this.rows = 2;
    }
  }

  public HistoryColorView(Context context, AttributeSet attrs) {
    super(context, attrs);
    this.context = context;
  }

  public void release() {
    this.paint = null;
    // Requires setColors to have run, since presetColors is dereferenced. It is the caller's list,
    // so clearing it empties the activity's copy too.
    this.presetColors.clear();
    this.historyColors = null;
    this.presetColors.clear();
    this.presetColors = null;
    this.paint = null;
  }

  @Override
  protected void onDraw(Canvas canvas) {
    // Layout happens once, while viewWidth is still 0. Later size changes are not laid out again.
    if (viewWidth == 0) {
      viewWidth = getWidth();
      viewHeight = getHeight();
      layoutCells();
    }
    drawColors(this.presetColors, canvas);
    drawColors(this.historyColors, canvas);
  }

  public int colorAt(float x, float y) {
    Iterator iterator;
    ColorEntry entry;
    if (this.presetColors != null) {
      iterator = this.presetColors.iterator();
      while (iterator.hasNext()) {
        entry = (ColorEntry) iterator.next();
        // Touch coordinates are truncated to whole pixels. Presets are searched before history,
        // and 1 means no cell matched.
        if (entry.bounds.contains((int) x, (int) y)) {
          return entry.color;
        }
      }
    }
    if (this.historyColors != null) {
      iterator = this.historyColors.iterator();
      while (iterator.hasNext()) {
        entry = (ColorEntry) iterator.next();
        if (entry.bounds.contains((int) x, (int) y)) {
          return entry.color;
        }
      }
    }
    return 1;
  }

  public void setColors(ArrayList presetColors, ArrayList historyColors) {
    this.presetColors = presetColors;
    this.historyColors = historyColors;
    invalidate();
  }

  /**
   * Must be set before the first draw, because computeLayout derives spacing from it and
   * drawColors derives the corner radius and stroke from it.
   */
  public void setScaleDensity(float density) {
    this.density = density;
  }
}
