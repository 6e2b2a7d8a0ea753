/*
 * Scatters copies of the glow bitmap from colorSource along each quadratic curve, one at each
 * point the curve stepper yields. Each copy is turned by a random angle, scaled so its width
 * matches currentScale and blended in SCREEN mode. The step is currentSize times sizeRatio.
 * onStrokeUpdate or onReset must run before drawing to load the glow bitmap for the current color
 * and cache its size in bitmapWidth, bitmapHeight and bitmapRect. Mirrored passes replay the same
 * angles from a shared seed.
 */
package app.brush;

import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;

import bitmap.BitmapPool;
import stroke.Point;
import app.pattern.PatternManager;

public class ScatterBrush extends Brush {
	protected Rect bitmapRect = new Rect();
    /**
     * Fraction of currentSize used as the stamp step: size 50 gives a step of 10.
     */
    protected float sizeRatio = 0.2f;
    /**
     * Target stamp width in pixels; every method here that changes currentSize sets it to the same
     * value.
     */
    protected float currentScale;
    PorterDuffXfermode stampMode;
    
    protected PointF pointA = new PointF();
    protected PointF pointB = new PointF();
    protected PointF pointC = new PointF();
    protected int stampSize;
    
	public ScatterBrush(int type, PatternManager patternManager) {
		this.type = type;
		stampMode  = new PorterDuffXfermode(PorterDuff.Mode.SCREEN);

		density = 20;
		currentSize = 50;
		pathStarted = false;
		if (patternManager != null) {
			colorSource = patternManager;
		}
		locked = false;
		erasing = true;
		alpha = 50;

		stampSize = 50;
		
		flipped = false;
		mirrored = true;
		// Without a range the size would clamp to 0 and the stamps vanish.
		setSizeRange(10, 100);

	}
	
	@Override
	public void setSize(float size) {
		currentScale = currentSize = clampSize(size);
	}
		
	@Override
    public float[] getParamValues() {
		// No per-stroke values are saved, and setParamValues is empty to match.
		return null;
	}

    protected void applyRotation(Canvas canvas, int x, int y) {
        transform.setTranslate(x, y);
        // The angle, 0 to 359 degrees, comes from random, so the order of calls on random decides
        // each stamp's angle.
        int rotation = random.nextInt(360);
        transform.preRotate(rotation);
        // Scaling maps the bitmap width to currentScale: a 100 px bitmap at size 50 gives 0.5.
        float stampScale = currentScale * 1.0f / bitmapWidth;
        if (stampScale != 1.0f) {
        	transform.preScale(stampScale, stampScale);
        }
        canvas.concat(transform);
    }
	
	   protected int pickColor() {
        // Falls back to opaque red when there is no config.
        return config != null ? config.getColor() : 0xffff0000;
    }			
	   
   @Override
   public Rect drawCurve(Canvas canvas, Point start, Point control, Point end) {
       try {
           pointA.set(start.x, start.y);
           pointB.set(control.x, control.y);
           pointC.set(end.x, end.y);
           if (this.curveStepper == null) {
               this.curveStepper = new BitmapPool();
           }
           this.curveStepper.setStep(this.radius);
           this.curveStepper.interpolate(this.pointA, this.pointB, this.pointC);
           int count = this.curveStepper.getPointCount();
           PointF[] points = this.curveStepper.getPoints();
           this.bounds.setEmpty();
           // The mirrored passes restart the random sequence from here, so that each copy turns
           // its stamps by the same angles as the primary ones.
           long seed = random.nextLong();
           random.setSeed(seed);
           for (int i = 0; i < count; i++) {
               // Minus half the bitmap size centres each stamp on its point, so it turns and
               // scales about that point.
               int drawX = -bitmapWidth/2;
               int drawY = -bitmapHeight/2;
               
               canvas.save();
               applyRotation(canvas, (int)points[i].x, (int)points[i].y);

               this.paint.setFilterBitmap(true);
               this.paint.setXfermode(stampMode);
               
               canvas.drawBitmap(colorSource.glowBitmap, drawX, drawY, this.paint);
               
               canvas.restore();

               // bitmapRect keeps the bitmap size set in onStrokeUpdate or onReset. Moving it to
               // the centred origin before mapDirtyRect lines it up with the drawn bitmap.
               this.bitmapRect.offsetTo(drawX, drawY);
               
               this.bounds.union(mapDirtyRect(this.bitmapRect));
           }
			if (symmetryMode == 1) {
	            return this.bounds;
	        }
			
	        for (int j = 0; j < symmetryMatrices.length; j++) {
	            canvas.save();
	            canvas.concat(symmetryMatrices[j]);
	            random.setSeed(seed);
	                        
	            // The mirrored passes reuse the paint as left by the first loop, including the
	            // stampMode xfermode, and turn and scale each stamp as the first loop does.
	            for (int k = 0; k < count; k++) {
	                int drawX = -this.bitmapWidth / 2;
	                int drawY = -this.bitmapHeight / 2;
	                
	                canvas.save();
	                applyRotation(canvas, (int)points[k].x, (int)points[k].y);
	                canvas.drawBitmap(colorSource.glowBitmap, drawX, drawY, this.paint);
	                canvas.restore();
	            }
	            canvas.restore();
	        }
	        // The mirrored passes add nothing to bounds themselves; mirrorDirtyRect is called once
	        // after them.
	        mirrorDirtyRect();
           
           return this.bounds;
       }
       catch (Exception e) {
           e.printStackTrace();
       }
       catch (Error err) {
           err.printStackTrace();
       }
       // Any Exception or Error while drawing yields null.
       return null;
   }

   @Override
   public void clearCache() {
       bitmap = null;
   }
	
	@Override
	public void onStrokeUpdate() {
		applyJitter();
        if (usesPressure) {
        	color = pickColor();
        }
        
        // colorSource must already be set. setGlow recolors the bitmap before its size is read.
        colorSource.setGlow(color);
		bitmapWidth = colorSource.glowBitmap.getWidth();
		bitmapHeight = colorSource.glowBitmap.getHeight();
		bitmapRect.set(0, 0, bitmapWidth, bitmapHeight);
		// The step is truncated to int: size 50 gives 10, and size 4 gives 0.
		radius = (int)(currentSize * sizeRatio);
		currentScale = currentSize;
		onFinish();

	}

	@Override
	public void onFinish() {
		random.setSeed(timestamp);
	}
	
	@Override
	public void onReset() {
		// Same refresh as onStrokeUpdate, without jitter, color change or reseeding.
		colorSource.setGlow(color);
		bitmapWidth = colorSource.glowBitmap.getWidth();
		bitmapHeight = colorSource.glowBitmap.getHeight();
		bitmapRect.set(0, 0, bitmapWidth, bitmapHeight);
		radius = (int)(currentSize * sizeRatio);
		currentScale = currentSize;
	}
	
	@Override
	protected void applyJitter() {
		if (!usesVelocity) return;
		// Applies only with velocity enabled, and a zero range returns because nextInt(0) would
		// throw. With sizes 10..100 the result is 10 to 99.
		int range = (int)(maxSize - minSize);
		if (range == 0) return;
		currentSize = minSize + random.nextInt(range);
		currentScale = currentSize;
	}
	
	@Override
	public void setParamValues(float[] vals) {
	}

	@Override
	public void setAlpha(int alpha) {
		// Only the field changes; the paint is not updated here.
		this.alpha = alpha;
	}
	
	@Override
	public void setSizeRange(float minBrushSize, float maxBrushSize) {
		// Both bounds are capped at 100, so setSizeRange(10, 150) gives 10..100, and the current
		// size is then clamped again.
		maxSize = Math.min(100, maxBrushSize);
		minSize = Math.min(100, minBrushSize);
		currentScale = currentSize = clampSize(currentSize);
	}
	
	@Override
	public void setColorSource(PatternManager src) {
		colorSource = src;
	}
}
