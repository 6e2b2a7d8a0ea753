/*
 * A saturation and value square for one hue: each pixel row is a horizontal gradient from
 * saturation 0 to 1, with value falling from 1 at the top toward 0 at the bottom. pickColor maps a
 * touch point to saturation from x and value from y, clamps both to 0..1 and writes the result
 * into the caller's array. updateCenter does the inverse, placing the indicator circle that
 * drawIndicator draws. onSizeChanged builds the rounded clip path and the indicator radius from
 * the inherited density. The measured height comes from the screen height stored by setSize, not
 * from the layout spec.
 */
package com.daltalor.studio.advancecolorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import picker.ColorView;

public class SatLumView extends ColorView {
	/**
	 * Screen height in pixels stored by setSize; measureHeight picks its height band from it.
	 */
	private int screenHeight;
	private int screenWidth;
   
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
      
        // Width passes through the parent's spec size, but height ignores the spec and uses fixed
        // bands.
        int width = measureWidth(widthMeasureSpec);
        int height = measureHeight(heightMeasureSpec);
        setMeasuredDimension(width, height);
    }
 

    
   
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Zero sizes are skipped, so no empty rect or path is built and the center is not placed
        // at 0,0.
        if(w>0 && h>0) {
         
            initSize(w, h);
            
            rect = new RectF(0, 0, w, h);
            // Corners and the indicator are sized in dp and scaled by density, so 5dp on a density
            // 2 screen is 10 px.
            cornerRadius= 5 * density;
            
            path = new Path();
            path.addRoundRect(rect, cornerRadius, cornerRadius, Path.Direction.CCW);
            
            radius = 10 * density;
            // The center scales with the view size, so it must be recomputed whenever the size
            // changes.
            updateCenter();
            
        }
    }
    
    @Override
    protected void drawGradient(Canvas canvas) {
    	canvas.save();
		canvas.clipPath(path);
		// The rows are built on a copy, so the picked saturation and value stay in this.hsv.
		float[] hsv = this.hsv.clone();
    	//SatLum
		for (int y = 0; y < viewHeight; y++) {
			// Row value is 1 at y 0 and never reaches exactly 0; with viewHeight 200, row 100 gets
			// 0.5 and the last row gets 0.005.
			hsv[2] = 1 - y * 1f / viewHeight;
			// Saturation 0 gives the grey at this row's value, and saturation 1 gives the full hue
			// at the same value.
			hsv[1] = 0;
			
			startColor = Color.HSVToColor(hsv);
			hsv[1] = 1;
			endColor = Color.HSVToColor(hsv);
			
			shader = null;
			// The gradient spans the full width, so column x shows saturation of about x /
			// viewWidth, which matches pickColor.
			shader = new LinearGradient(0, 0, viewWidth, 0, startColor, endColor,  Shader.TileMode.CLAMP);
			
			 // The paint is reset on each row so the previous row's shader never carries over.
			 fillPaint.reset();
	         fillPaint.setAntiAlias(true);
	         fillPaint.setShader(shader);
	         fillPaint.setStyle(Paint.Style.FILL);
	         
	         // Each strip is one pixel tall, so the square is built from viewHeight separate
	         // gradients.
	         canvas.drawRect(0, y, viewWidth, y+1, fillPaint);
		}
		 // Restore drops the rounded clip so the indicator drawn afterwards is not clipped.
		 canvas.restore();
	
    }
    @Override
    protected void drawIndicator(Canvas canvas) {
    	// The indicator is a white ring 2.5dp wide, with thin grey circles 2.5dp outside and
    	// inside it, so it stays visible on both light and dark areas.
    	strokePaint.reset();
        strokePaint.setAntiAlias(true);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(2.5f*density);
        strokePaint.setColor(0xFFFFFFFF);
        // Alpha is set after setColor, because setColor replaces the alpha with that of the color.
        strokePaint.setAlpha(200);
        canvas.drawCircle(centerX, centerY, radius, strokePaint);
        strokePaint.setStrokeWidth(0.5f*density);
        strokePaint.setColor(0xFF888888);
        canvas.drawCircle(centerX, centerY, radius+2.5f*density, strokePaint);
        strokePaint.setStrokeWidth(0.5f*density);
        strokePaint.setColor(0xFF888888);
        canvas.drawCircle(centerX, centerY, radius-2.5f*density, strokePaint);
    }
    
    @Override
    public void pickColor(float x, float y, float[] hsv) {
    	// On a 200 px wide view, x 50 gives saturation 0.25, and y 0 gives value 1; touches
    	// outside the view are clamped below.
    	this.hsv[1] = x/viewWidth;
		this.hsv[2] = 1-y/viewHeight;
		
		this.hsv[1] = Math.max(this.hsv[1], 0);
		this.hsv[1] = Math.min(this.hsv[1], 1);
		this.hsv[2] = Math.max(this.hsv[2], 0);
		this.hsv[2] = Math.min(this.hsv[2], 1);
		
		// Hue is copied from the stored hsv unchanged, so the caller always gets a complete
		// triple.
		hsv[0] = this.hsv[0];
		hsv[1] = this.hsv[1];
		hsv[2] = this.hsv[2];
	}        
    
    @Override
    public void setColor(float[] hsv) {
    	color = Color.HSVToColor(hsv);
		this.hsv[0] = hsv[0];
		this.hsv[1] = hsv[1];
		this.hsv[2] = hsv[2];
		
		updateCenter();
		// Before layout viewWidth is 0, so no zero-length gradient is built.
		if(viewWidth != 0){
			shader = new LinearGradient(0, 0, viewWidth, 0, startColor, endColor,  Shader.TileMode.CLAMP);
		}
		
		invalidate();
	}
   
    @Override
    protected void updateCenter() {
    	// Inverse of pickColor: on a 200 by 100 view, saturation 0.5 and value 0.75 place the
    	// center at 100, 25.
    	centerX = viewWidth * hsv[1];
		centerY = viewHeight - viewHeight * hsv[2];
    }
    
    public SatLumView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    private int measureWidth(int measureSpec) {
        int specMode = View.MeasureSpec.getMode(measureSpec);
        return View.MeasureSpec.getSize(measureSpec);
    }
 
    private int measureHeight(int heightMeasureSpec) {
        int specMode = View.MeasureSpec.getMode(heightMeasureSpec);
        int specSize = View.MeasureSpec.getSize(heightMeasureSpec);
      // Raw pixel heights by screen height: up to 320 gives 50, up to 480 gives 100, up to 854
      // gives 180, otherwise 280; an unset screenHeight of 0 gives 50.
      if(screenHeight <= 320)
        return 50;
      else if (screenHeight <= 480)
        return 100;
      else if (screenHeight <= 854)
        return 180;
      else return 280;
    }
    
    /**
     * Must be called before measuring, since measureHeight reads this screen height.
     */
    public void setSize(int w, int h) {
      screenHeight = h;
      screenWidth = w;
    }
}
