package app.photo;

import android.graphics.Color;

import java.util.Random;

/**
 * A palette of size hues evenly spread round the colour circle, light for a dark background
 * (BRIGHT_COLOR) or deep for a white one (DARK_COLOR). Brushes take their random colours here.
 */
public class ColorPicker {
    public enum ColorMode {
        BRIGHT_COLOR, DARK_COLOR
    }

    private final ColorMode mode;
    private final int[] colors;
    private final Random random = new Random();
    private int next;

    public ColorPicker(int size, ColorMode mode) {
        this.mode = mode;
        colors = new int[size];
        for (int i = 0; i < size; i++) {
            colors[i] = colorOf(360f * i / size);
        }
    }

    private int colorOf(float hue) {
        return mode == ColorMode.BRIGHT_COLOR
                ? Color.HSVToColor(new float[]{hue, 0.7f, 1f})
                : Color.HSVToColor(new float[]{hue, 1f, 0.55f});
    }

    // A palette colour picked at random.
    public int getColor() {
        return colors[random.nextInt(colors.length)];
    }

    // Any hue, at the mode's saturation and brightness.
    public int randomColor() {
        return colorOf(random.nextFloat() * 360f);
    }

    // The palette colours in turn, so successive calls walk round the colour circle.
    public int nextColor() {
        int c = colors[next];
        next = (next + 1) % colors.length;
        return c;
    }

    public ColorMode getColorMode() {
        return mode;
    }
}
