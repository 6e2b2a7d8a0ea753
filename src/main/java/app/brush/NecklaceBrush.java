/*
 * Draws a string of beads along each quadratic curve segment. curveStepper splits the curve into
 * points, and a bead is placed at each point lying at least beadSpacing from the previous bead.
 * Each bead is a blurred glow ring, drawn copies times, under a small white dot. lastPoint carries
 * the spacing across calls, and the symmetry passes replay the same bead choice from a saved copy
 * of it. onFinish rebuilds both paints and the bead spacing from currentSize, so it must run after
 * any size change.
 */
package app.brush;

import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.Log;

import bitmap.BitmapPool;
import stroke.Point;

public class NecklaceBrush extends NeonBrush {
    private String logTag = "NeonNecklaceBrush";
	private float beadSpacing;
	
	private Path linePath = new Path();
	private Path circlePath = new Path();
    PointF curveStart = new PointF();
    PointF curveControl = new PointF();
    PointF curveEnd = new PointF();
    PointF lastPoint = new PointF();
    PointF savedLastPoint = new PointF();
  
    RectF pathBounds = new RectF();
    Rect clipRect  = new Rect();
    
	public NecklaceBrush(int flags) {
		super(flags);
		type = 129;
		maxSize = 10;
		minSize = 4;
        currentSize = 5;
		pathStarted = false;
		// lastPoint is changed only here and in drawCurve, so it is not reset between strokes by
		// this class.
		lastPoint.x = 0;
		lastPoint.y = 0;

	}
		
	/**
	 * True when pt lies strictly within beadSpacing of the last bead. Squared distances are compared
	 * to avoid a square root. beadSpacing equals currentSize, set in onFinish.
	 */
	private boolean isNear(PointF pt) {
	   float dx = lastPoint.x - pt.x;
	   float dy = lastPoint.y - pt.y;
	   if (beadSpacing * beadSpacing > (dx * dx + dy * dy)) {
		   return true;
	   	}
	   else {
		   return false;
	   }
	}

   /**
    * Pads the path bounds by offset, clamps only left and top at 0 and truncates right and bottom.
    * A dot at (100,50) with currentSize 5 and blurRadius 15 gets offset 30 and the rect
    * (70,20,130,80). The same clipRect is returned on every call, so a caller must copy it before
    * calling again.
    */
   protected Rect computeBoundsRect(Path tmpPath, float offset) {
   	tmpPath.computeBounds(pathBounds, false);
   	 float l = (pathBounds.left - offset);
	 float r  = (pathBounds.right + offset);
  	 float t = (pathBounds.top - offset);
  	 float b  = (pathBounds.bottom + offset);
  	 l = Math.max((int)l, 0);
  	 t = Math.max((int)t, 0);
  	 clipRect.set((int)l, (int)t, (int)r, (int)b);
  	 return clipRect;
   }

     @Override
     public Rect drawCurve(Canvas canvas, Point start, Point control, Point end) {

         curveStart.set(start.x, start.y);
         curveControl.set(control.x, control.y);
         curveEnd.set(end.x, end.y);
         if (this.curveStepper == null) {
       	  	Log.e(this.logTag, "no quad tool ");
 	          // A missing stepper is created on demand and the event is logged.
 	          this.curveStepper = new BitmapPool();
 	      }

         // Where the beads fall is decided by isNear below, not by this step.
         this.curveStepper.setStep(30);
         this.curveStepper.interpolate(this.curveStart, this.curveControl, this.curveEnd);
         int count = this.curveStepper.getPointCount();
         PointF[] points = this.curveStepper.getPoints();
         bounds.setEmpty();
         // Saved before the primary pass, so that each mirrored pass starts spacing from the same
         // bead and therefore selects the same points.
         savedLastPoint.set(lastPoint);

         for (int i = 0; i < count; i++) {

            int x1 = (int)(points[i].x);
            int y1 = (int)(points[i].y);
            // A bead is placed only when it is at least beadSpacing away from the previous one.
            // lastPoint carries over between calls, so the spacing continues across curve
            // segments.
            if (!isNear(points[i])) {
                lastPoint.set(points[i]);

                linePath.reset();
                linePath.moveTo(x1, y1);
                // A half-pixel segment stroked with a round cap at width currentSize renders as a
                // round dot about currentSize across.
                linePath.lineTo(x1+0.5f, y1+0.5f);
                circlePath.reset();

                // The ring has radius currentSize/2 and is stroked by glowPaint at glowWidth under
                // its blur mask.
                circlePath.addCircle(points[i].x, points[i].y, currentSize/2f, Path.Direction.CCW);

				for (int j = 0; j < copies; j++) {
		        	canvas.drawPath(circlePath, glowPaint);
				}
	            canvas.drawPath(linePath, paint);
	            // Only the primary beads add to bounds. The padding covers the dot size, the blur
	            // radius and a 10 px margin.
	            bounds.union(computeBoundsRect(linePath, currentSize + blurRadius + 10));
            }
         }
         
			// Mode 1 returns here, before any mirrored copies are drawn.
			if (symmetryMode == 1) {
	            return this.bounds;
	        }
			
	        // Draw symmetrical duplicates
	        for (int mirrorIndex = 0; mirrorIndex < symmetryMatrices.length; mirrorIndex++) {
	            canvas.save();
	            canvas.concat(symmetryMatrices[mirrorIndex]);

	            lastPoint.set(savedLastPoint);

	            for (int k = 0; k < count; k++) {
	                int x2 = (int)(points[k].x);
	                int y2 = (int)(points[k].y);
	                if (!isNear(points[k])) {
		                lastPoint.set(points[k]);

		                linePath.reset();
		                linePath.moveTo(x2, y2);
		                linePath.lineTo(x2+0.5f, y2+0.5f);
		                circlePath.reset();

		                circlePath.addCircle(points[k].x, points[k].y, currentSize/2f, Path.Direction.CCW);
	  
					    for (int j = 0; j < copies; j++) {
				        	canvas.drawPath(circlePath, glowPaint);
						}
			            canvas.drawPath(linePath, paint);
	                }
	            }
	            canvas.restore();
	        }
	        // The mirrored passes add nothing to bounds themselves; mirrorDirtyRect is called once
	        // after all of them.
	        mirrorDirtyRect();

        return this.bounds;
    }

	@Override
	public void onStrokeUpdate() {
		applyJitter();
        if (usesPressure) {
        	if (config != null) {
        		color = config.getColor();
        	}
        }

		
	        // Glow width follows size: currentSize 5 gives 7.
	        glowWidth = currentSize * 1.2f + 1;
	
	        if (config != null) {
	        	// With a config present, the glow ring is drawn once per bead.
	        	copies = 1;
	        }

		onFinish();
	}
	        
	@Override
	public void onFinish() {
		// Beads are spaced one dot diameter apart, since each dot is about currentSize across.
		beadSpacing = currentSize;
		
		glowPaint.setAntiAlias(true);

        glowPaint.setStyle(Paint.Style.STROKE);
        glowPaint.setStrokeCap(Paint.Cap.ROUND);
        glowPaint.setStrokeJoin(Paint.Join.ROUND);
        glowPaint.setColor(color);
        glowPaint.setStrokeWidth(glowWidth);
        // Blur radius is currentSize + 10, so it stays at least 10 for any non-negative size. A
        // new filter is built on each call.
        blurRadius = currentSize + 10;
        blurFilter = new BlurMaskFilter(blurRadius, BlurMaskFilter.Blur.NORMAL);
        glowPaint.setMaskFilter(blurFilter);

       
		paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        // The core dot is white at alpha 200 whatever the brush color, so only the glow takes the
        // color. setAlpha must follow setColor, which replaces the alpha.
        paint.setColor(0xffffffff);
        paint.setStrokeWidth(currentSize);
        paint.setAlpha(200);
	}
}
