/*
 * A one-dimensional saturation slider: setColor keeps the given hue and saturation, forces value
 * to 1, and builds a horizontal gradient from saturation 0 to 1 at that hue, with channel 1
 * marking the saturation slot.
 */
package com.daltalor.studio.advancecolorpicker;

import android.content.Context;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.util.AttributeSet;

import picker.ColorView;

public class SatView extends ColorView {
    
    public SatView(Context context, AttributeSet attrs) {
        super(context, attrs);
        channel = 1;
    }
    
    @Override
    public void setColor(float[] hsv) {
        this.hsv[0] = hsv[0];
        this.hsv[1] = hsv[1];
        this.hsv[2] = 1;
        color = Color.HSVToColor(this.hsv);
        updateCenter();
        //update shader
        float keep = this.hsv[channel];
        this.hsv[channel] = 0;
        startColor = Color.HSVToColor(this.hsv);
        this.hsv[channel] = 1;
        endColor = Color.HSVToColor(this.hsv);
        this.hsv[channel] = keep;
        
        if(viewWidth != 0){
            shader = new LinearGradient(0, 0, viewWidth, 0, startColor, endColor,  Shader.TileMode.CLAMP);
        }
        
        invalidate();
    }
}
