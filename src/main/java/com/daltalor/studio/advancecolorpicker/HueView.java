/*
 * Shows a horizontal hue strip and turns a touch x into a hue. setSize builds a bitmap whose
 * column i has hue i*360/width at full saturation and value. drawFill draws it clipped to the
 * inherited path, and computeLayout puts the cursor at the current hue's x on the vertical middle.
 */
package com.daltalor.studio.advancecolorpicker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;

import picker.ColorView;

public class HueView extends ColorView {
  private Bitmap hueBitmap;

  public HueView(Context context, AttributeSet attrs) {
    super(context, attrs);
    this.channel = 0;
  }

  @Override
  public void release() {
    // Needs setSize to have built the bitmap first, otherwise hueBitmap is null.
    this.hueBitmap.recycle();
    this.hueBitmap = null;
    super.release();
  }

  @Override
  protected void computeLayout() {
    this.cursorX = (((float) this.width) * this.hsv[this.channel]) / 360.0F;
    this.cursorY = ((float) this.height) * 0.5F;
  }

  @Override
  protected void drawFill(Canvas canvas) {
    try {
      canvas.save();
      canvas.clipPath(this.path);
      if (this.hueBitmap != null) {
        canvas.drawBitmap(this.hueBitmap, 0.0F, 0.0F, null);
      }
      canvas.restore();
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  @Override
  public void setSize(int width, int height) {
    this.width = width;
    this.height = height;
    buildBitmap();
  }

  private void buildBitmap() {
    int[] colors = new int[(this.width * this.height)];
    float[] hsv = new float[3];
    hsv[2] = 1.0F;
    for (int j = 0; j < this.height; j++) {
      hsv[1] = 1.0F;
      int row = j * this.width;
      for (int i = 0; i < this.width; i++) {
        // Every row is identical, so the strip varies only across x: at width 360, column 90 holds
        // hue 90.
        hsv[0] = (((float) i) * 360.0F) / ((float) this.width);
        colors[row + i] = Color.HSVToColor(hsv);
      }
    }
    this.hueBitmap = Bitmap.createBitmap(colors, this.width, this.height, Bitmap.Config.ARGB_8888);
  }

  @Override
  public void selectAt(float x, float y, float[] dest) {
    if (x > ((float) this.width)) {
      x = this.width;
    }
    if (x < 0.0F) {
      x = 0.0F;
    }
    // x is clamped to the width, so the hue stays between 0 and 359. For example, width 360 and x
    // 180 give 179.5.
    this.hsv[this.channel] = (x * 359.0F) / ((float) this.width);
    dest[0] = this.hsv[0];
    dest[1] = this.hsv[1];
    dest[2] = this.hsv[2];
  }

  @Override
  public void setColor(float[] hsv) {
    this.hsv[0] = hsv[0];
    this.hsv[1] = 1.0F;
    this.hsv[2] = 1.0F;
    this.currentColor = Color.HSVToColor(this.hsv);
    this.hsv[0] = hsv[0];
    this.hsv[1] = hsv[1];
    this.hsv[2] = hsv[2];
    computeLayout();
    invalidate();
  }
}
