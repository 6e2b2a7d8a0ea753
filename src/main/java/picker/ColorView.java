package picker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

/**
 * Base of the picker's color views: a rounded path filled with a gradient and a ring cursor. A strip
 * maps the touch x across its width to hsv[channel] (0..1); subclasses override what differs.
 */
public abstract class ColorView extends View {
  protected int channel;
  protected float[] hsv = new float[3];
  // The view size under both names: setSize and initSize each set one pair.
  protected int width;
  protected int height;
  protected int viewWidth;
  protected int viewHeight;
  protected int currentColor;
  protected int color;
  protected int startColor;
  protected int endColor;
  protected float cursorX;
  protected float cursorY;
  protected float centerX;
  protected float centerY;
  protected float radius;
  protected float cornerRadius;
  protected float density = 1.0f;
  protected int inset;
  protected RectF rect;
  protected RectF bounds;
  protected Shader shader;
  protected Path path;
  protected Paint fillPaint = new Paint();
  protected Paint strokePaint = new Paint();

  public ColorView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  @Override
  protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    if (w > 0 && h > 0) {
      setSize(w, h);
      initSize(w, h);
      inset = (int) (2 * density);
      bounds = new RectF(inset, inset, w - inset, h - inset);
      rect = bounds;
      cornerRadius = 5 * density;
      path = new Path();
      path.addRoundRect(bounds, cornerRadius, cornerRadius, Path.Direction.CCW);
      radius = h * 0.5f - inset;
      // Rebuilds the shader and cursor for the new size.
      setColor(hsv.clone());
    }
  }

  @Override
  protected void onDraw(Canvas canvas) {
    if (path != null) {
      drawFill(canvas);
      drawStroke(canvas);
    }
  }

  protected void drawFill(Canvas canvas) {
    drawGradient(canvas);
  }

  protected void drawGradient(Canvas canvas) {
    fillPaint.reset();
    fillPaint.setAntiAlias(true);
    fillPaint.setStyle(Paint.Style.FILL);
    fillPaint.setShader(shader);
    canvas.drawPath(path, fillPaint);
  }

  protected void drawStroke(Canvas canvas) {
    drawIndicator(canvas);
  }

  /** The outline, then a white ring at the cursor. */
  protected void drawIndicator(Canvas canvas) {
    strokePaint.reset();
    strokePaint.setAntiAlias(true);
    strokePaint.setStyle(Paint.Style.STROKE);
    strokePaint.setStrokeWidth(density);
    strokePaint.setColor(0xFF444444);
    canvas.drawPath(path, strokePaint);
    strokePaint.setStrokeWidth(2.5f * density);
    strokePaint.setColor(0xFFFFFFFF);
    canvas.drawCircle(cursorX, cursorY, radius, strokePaint);
  }

  protected void computeLayout() {
    cursorX = width * hsv[channel];
    cursorY = height * 0.5f;
  }

  protected void updateCenter() {
    computeLayout();
  }

  public void setSize(int width, int height) {
    this.width = width;
    this.height = height;
  }

  protected void initSize(int w, int h) {
    viewWidth = w;
    viewHeight = h;
  }

  /** The screen size, from which SatLumView's setSize picks its height. */
  public void setScreenSize(int w, int h) {
    setSize(w, h);
  }

  public void setScaleDensity(float density) {
    this.density = density;
  }

  public void setColor(int color) {
    float[] hsv = new float[3];
    Color.colorToHSV(color, hsv);
    setColor(hsv);
  }

  public abstract void setColor(float[] hsv);

  /** Writes the touched value into dest; only this view's channel changes. */
  public void selectAt(float x, float y, float[] dest) {
    pickColor(x, y, dest);
  }

  public void pickColor(float x, float y, float[] dest) {
    hsv[channel] = Math.max(0.0f, Math.min(1.0f, x / width));
    dest[channel] = hsv[channel];
  }

  public void release() {
    shader = null;
  }
}
