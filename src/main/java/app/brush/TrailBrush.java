/*
 * Draws a neon stroke: a blurred glow in the brush color drawn copies times, under a pale core of
 * the same hue. It also redraws up to three earlier stroke paths with the core paint. Each path is
 * copied into the ring pathHistory only after drawing, so the combined path holds earlier strokes
 * only. onStrokeStart jitters the size and rebuilds the paints through onFinish, and
 * getParamValues and setParamValues save and restore that size.
 */
package app.brush;

import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;

import java.util.Random;

public class TrailBrush extends NeonBrush {

    private int hsvColor;
    private final int historySize = 3;
    /**
     * Ring buffer: historyIndex points at the oldest slot, which is the next one overwritten.
     */
    private Path[] pathHistory = new Path[historySize];
    int historyIndex = 0;
    private Path combinedPath = new Path();
    protected float maxRadius = 10f;
		
	public TrailBrush(int flags) {
		type = 130;
		setFlags(flags);
        maxSize = 6;
        minSize = 1;
        currentSize = 5;
        copies = 2;
        glowPaint = new Paint();
		pathStarted = false;
        smoothing = false;
		extraPass = 1;
        scale = 1.5f;
		}

    @Override
    public void onStrokeStart() {
        randomizeRadius(paint, random);
    }

    protected void updateHsvColor() {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        hsv[1] = 0.05f; // desaturation factor
        hsv[2] = 1f;    // keep full brightness
        hsvColor = Color.HSVToColor(hsv);
    }

    private void rebuildCombinedPath() {
        combinedPath.reset();
        // Walking from historyIndex modulo 3 adds the paths oldest first, and empty slots before
        // the third stroke are skipped.
        for (int i = historyIndex; i < historyIndex + historySize; i++) {
            Path p = pathHistory[i % historySize];
            if (p != null) {
                combinedPath.addPath(p);
            }
        }
    }

    public void randomizeRadius(Paint aPaint, Random random) {
        currentSize = jitterRadius(currentSize, random);
        onFinish();
    }

    private float jitterRadius(float radius, Random random) {
        // Adds a step of -2.0 to +1.6 in 0.4 increments and reflects once off either bound. With
        // maxSize 6, 5.6 + 1.6 = 7.2 becomes 4.8; with minSize 1, 1.4 - 2.0 = -0.6 becomes 2.6.
        float jitteredRadius = radius + (random.nextInt(10) - 5) * 0.4f;
        if (jitteredRadius > maxSize) {
            jitteredRadius = 2 * maxSize - jitteredRadius;
        }
        if (jitteredRadius < minSize) {
            jitteredRadius = 2 * minSize - jitteredRadius;
        }
        return jitteredRadius;
    }

    public void applyPaint() {
        onFinish();
    }

    @Override
    public float[] getParamValues() {
        return new float[] { currentSize };
    }

    @Override
    protected float clampSize(float fs) {
        // Caps at maxRadius, then floors at minSize: 12 gives 10, and 0.5 gives 1.
        fs = Math.min(maxRadius, fs);
        return Math.max(minSize, fs);
    }

    @Override
    public Rect drawStroke(Canvas canvas, Path path) {
        int i = 0;
       	Rect result = null;
       	
       	try {
       		 while (i < copies) {
	            canvas.drawPath(path, glowPaint);
	            i++;
	        }
        	// History is rebuilt before the current path is stored, so it holds up to three
        	// earlier strokes.
        	rebuildCombinedPath();
        	
            canvas.drawPath(combinedPath, paint);
            
            canvas.drawPath(path, paint);
            
            // The dirty rect covers only the current path, padded by size, blur radius and 10 px.
            setDirtyRectFromPathWidth(path, currentSize + blurRadius + 10);

			if (symmetryMode != 1) {
		        // Draw symmetrical duplicates
		        for (int mirrorIndex = 0; mirrorIndex < symmetryMatrices.length; mirrorIndex++) {
		            canvas.save();
		            canvas.concat(symmetryMatrices[mirrorIndex]);
					
				    // Mirrored copies draw only the current path, not the history.
				    for (int j = 0; j < copies; j++) {
			        	canvas.drawPath(path, glowPaint);
					}
		            canvas.drawPath(path, paint);
		            canvas.restore();
		        }
		        
		        mirrorDirtyRect();
			}
            result = this.bounds;
        
        } catch (Throwable e) {
        	// Any failure while drawing returns null before the path is stored, leaving the
        	// history unchanged.
        	return null;
        }
   		try {
        	// A NullPointerException here returns null; any other failure is ignored and the drawn
        	// result is returned.
        	pathHistory[historyIndex] = new Path(path);
        	historyIndex = (historyIndex+1)%historySize;
   		} catch (NullPointerException e) {
   			return null;
   		} catch (Throwable e) {
   		}
        
        return result;
    }

    @Override
    public void onFinish() {
        updateHsvColor();

        glowPaint.setAntiAlias(true);
        glowPaint.setStyle(Paint.Style.STROKE);
        glowPaint.setStrokeCap(Paint.Cap.BUTT);
        glowPaint.setStrokeJoin(Paint.Join.ROUND);
        glowPaint.setColor(color);

        // Glow width is currentSize × 1.8 + 10: size 5 gives 19, with a blur radius of 15.
        float gwidth = currentSize * 1.8f + 10;
        glowWidth = gwidth;
        glowPaint.setStrokeWidth(gwidth);
        blurRadius = currentSize + 10;
        blurFilter = new BlurMaskFilter(blurRadius, BlurMaskFilter.Blur.NORMAL);
        glowPaint.setMaskFilter(blurFilter);

        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        // The core uses hsvColor, which updateHsvColor must compute first from the current color.
        paint.setColor(hsvColor);
        paint.setStrokeWidth(currentSize);
    }

    @Override
    public void setParamValues(float[] vals) {
        currentSize = vals[0];
        applyPaint();
    }
}
