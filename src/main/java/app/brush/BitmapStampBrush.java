/*
 * Stamps a pattern bitmap along a stroke. A point is stamped only when it lies at least one
 * spacing from lastPoint, where the spacing is the brush bitmap width times the style spacing.
 * Each stamp draws one to maxCount copies, each moved, turned and scaled at random around the
 * point, and the returned Rect is the union of their dirty areas. The PatternManager in
 * colorSource supplies the bitmaps and the style, and onStrokeUpdate or setParamValues must load a
 * variant into it before stamping. onFinish reseeds random with the construction timestamp, so the
 * random draws after each update start over from the same sequence.
 */
package app.brush;

import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;

import app.pattern.PatternManager;

public class BitmapStampBrush extends SparkBrush {
	
	public int variant;
	
    public BitmapStampBrush(int type, PatternManager patternManager) {
	    this.type = type;

	    colorSource = patternManager;
		density = 100;
		currentSize = 100;
		pathStarted = false;
		locked = false;
		erasing = false;
		
		timestamp = System.currentTimeMillis();
	    // extraPass is also the length of the array getParamValues returns, which needs at least
	    // one slot for the variant.
	    extraPass = 1;
    }	
    
    @Override
    public Rect drawPoint(Canvas canvas, float x, float y) {
        // Same spacing test as continueStroke, but lastPoint is not moved here, so later points
        // are still measured from the previous stamp.
        bounds.setEmpty();
		if (isWithinRadius(x, y)) {
			return bounds;
		}
        
		stamp(canvas, x, y);
		return bounds;
    }

    @Override
    public void startStroke(float x, float y) {
        // Because spacing is measured from (0,0), the first continueStroke call stamps unless its
        // point lies within one spacing of the origin.
        lastPoint.x = 0;
        lastPoint.y = 0;
    }

    @Override
    public Rect continueStroke(Canvas canvas, float x, float y) {

	    bounds.setEmpty();
		if (isWithinRadius(x, y)) {
			return bounds;
		}
        
		stamp(canvas, x, y);
        // lastPoint moves only when a stamp is drawn, so spacing is measured from the last stamp
        // rather than the last touch sample.
        lastPoint.x = x;
        lastPoint.y = y;
    	
    	return bounds;
    }

    @Override
    public boolean isWithinRadius(float x, float y) {
		// The spacing is the brush bitmap width × style spacing: width 40 with spacing 1.5 gives
		// 60 px.
		float spacing = colorSource.fireworkBrush.getWidth() * colorSource.fireworkStyle.spacing;
		float dx = x - lastPoint.x;
	    float dy = y - lastPoint.y;
	    return dx * dx + dy * dy < spacing * spacing;
    }

    @Override
    protected int jitterOffset(int size, float factor) {
        // The size is scaled first, then a value in [-size/2, size/2) is drawn: width 40 with
        // factor 0.5 gives 20, so the result is -10..9.
        size = (int)(size * factor);
        return randomInRange(-size / 2, size / 2);
    }

    @Override
    protected int randomInRange(int min, int max) {
        // nextInt(0) would throw, so equal bounds return at once; otherwise the result lies in
        // min..max-1.
        if (max == min) return max;
        return random.nextInt(max - min) + min;
    }

    
    public void drawBitmap(Canvas canvas, float x, float y) {
        try {
            paint.setFilterBitmap(true);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));            
            canvas.drawBitmap(colorSource.fireworkPattern, x, y, paint);
        }
    	catch (Exception e) {
    		e.printStackTrace();
    	}
 	  
    }    
    
    public Rect stamp(Canvas canvas, float x, float y) {
         
        int x1 = (int)x;
        int y1 = (int)y;
        
        try {
        	bounds.setEmpty();
        	// The centre offsets and the scale factor are both based on the brush bitmap's width
        	// and height.
        	int w = colorSource.fireworkBrush.getWidth();
        	int h = colorSource.fireworkBrush.getHeight();
        	
        	// The dirty rect is 6 px wider and taller than the bitmap; offsetTo below moves it but
        	// keeps that size.
        	stampRect.set(-2, -2, w + 4, h + 4);
	
	        // Draws between one and maxCount parts. A maxCount of zero or less makes nextInt
	        // throw, which the catch below turns into a null result.
	        int parts = random.nextInt(colorSource.fireworkStyle.maxCount) + 1;
	        for (int i = 0; i < parts; i++) {
	
		        transform.reset();
		
		        // Drawing at minus half the size puts the bitmap centre on the transformed origin,
		        // so rotation and scaling turn about the touch point.
		        int destX = -w / 2;
		        int destY = -h / 2;
		
		        // Saving before concat gives each part its own matrix, and the restore leaves the
		        // canvas unchanged for the next part.
		        canvas.save();
		        transform.setTranslate(x1, y1);
		        if (colorSource.fireworkStyle.offsetFactor != 0) {
		            int dx = jitterOffset(w, colorSource.fireworkStyle.offsetFactor);
		            int dy = jitterOffset(h, colorSource.fireworkStyle.offsetFactor);
		            transform.postTranslate(dx, dy);
		        }
		
		        int angleRange = colorSource.fireworkStyle.angleRange;
		        if (angleRange != 0) {
		            int angle = randomInRange(-angleRange / 2, angleRange / 2);
		            transform.preRotate(angle);
		        }
		
		        int size;
		        if (colorSource.fireworkStyle.randomSize) {
		            size = randomInRange((int)minSize, (int)maxSize);
		        }
		        else {
		            size = (int)currentSize;
		        }
		
		        // Scaling maps the bitmap width to the chosen size: size 100 on a 40 px bitmap
		        // gives 2.5.
		        float scaleFactor = size * 1.0f / w;
		        if (scaleFactor != 1.0f) {
		            transform.preScale(scaleFactor, scaleFactor);
		        }
		
		        canvas.concat(transform);

		        drawBitmap(canvas, destX, destY);
		        canvas.restore();
		
		        stampRect.offsetTo(destX, destY); 
	        	bounds.union(mapDirtyRect(stampRect));
        	}
        }
    	catch (Exception e) {
    		e.printStackTrace();
    		return null;
    	}
    	catch (Error error) {
    		error.printStackTrace();
    		return null;
    	}
       	return bounds;
    }


    public void chooseVariant() {
        // Picks one of 14 consecutive ids, 1109 to 1122, and setFireworkBrush receives that id.
        variant = random.nextInt(14) + 1109;
    }
    
    @Override
    public float[] getParamValues() {
        float[] vals = new float[extraPass];
        vals[0] = variant;
        return vals;
    }    
     
	@Override
	public void onStrokeUpdate() {
		applyJitter();
        if (usesPressure) {
        	color = currentColor();
        }
        
        // chooseVariant draws before onFinish reseeds, so it uses the sequence left by earlier
        // draws, while the stamp draws that follow start from the timestamp seed.
        chooseVariant();
        if (colorSource != null) {
    		colorSource.setFireworkBrush(variant, color, true);

            maxSize = colorSource.fireworkStyle.maxSize * 1.0f;
            minSize = colorSource.fireworkStyle.minSize * 1.0f;
        }
        onFinish();
	}

	@Override
	public void onFinish() {
        random.setSeed(timestamp);
     }
	
	@Override
	public void setParamValues(float[] vals) {
		// Restores the variant saved by getParamValues and reloads it with the current color,
		// without reseeding random.
		variant = (int)vals[0];
		if (colorSource != null) {
			colorSource.setFireworkBrush(variant, color, true);
	        maxSize = colorSource.fireworkStyle.maxSize * 1.0f;
	        minSize = colorSource.fireworkStyle.minSize * 1.0f;

		}
	}
	
	@Override
	public void setColorSource(PatternManager src) {
		colorSource = src;
	}	
}
