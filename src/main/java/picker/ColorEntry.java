package picker;

import android.graphics.RectF;

/**
 * One cell of the picker's history or presets: its color and where HistoryColorView laid it out.
 */
public class ColorEntry {
  public int color;
  public RectF bounds = new RectF();

  public ColorEntry(int color) {
    this.color = color;
  }
}
