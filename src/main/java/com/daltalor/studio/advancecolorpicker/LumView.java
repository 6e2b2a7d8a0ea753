/*
 * Shows a brightness bar for the current color. setColor keeps hue and value but forces saturation
 * to 0, so currentColor is a grey and the gradient runs from black at value 0 to white at value 1.
 */
package com.daltalor.studio.advancecolorpicker;

import android.content.Context;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.util.AttributeSet;

import picker.ColorView;

public class LumView extends ColorView {
    public LumView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.channel = 2;
    }

    @Override
    public void setColor(float[] hsv) {
        this.hsv[0] = hsv[0];
        this.hsv[1] = 0.0f;
        this.hsv[2] = hsv[2];
        this.currentColor = Color.HSVToColor(this.hsv);
        computeLayout();
        // Only the value channel is swapped to build the two ends, then restored, so this.hsv
        // keeps the picked brightness.
        float savedChannel = this.hsv[this.channel];
        this.hsv[this.channel] = 0.0f;
        this.startColor = Color.HSVToColor(this.hsv);
        this.hsv[this.channel] = 1.0f;
        this.endColor = Color.HSVToColor(this.hsv);
        this.hsv[this.channel] = savedChannel;
        // The shader needs a known width, so before layout, setColor only updates the colors.
        if (this.width != 0) {
            this.shader = new LinearGradient(0.0f, 0.0f, (float) this.width, 0.0f, this.startColor, this.endColor, Shader.TileMode.CLAMP);
        }
        invalidate();
    }
}
