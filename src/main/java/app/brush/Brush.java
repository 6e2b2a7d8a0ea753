/*
 * Base class for drawing brushes. A static factory turns a numeric brush code into a subclass
 * instance. Touch input runs through startStroke and then continueStroke on each move. Those calls
 * smooth the points into quadratic segments, using the shared start, control and end point fields
 * and the shared path. drawQuadSegment then either draws the path with the shared paint or passes
 * the points to a subclass drawCurve. setSymmetry builds the matrices that drawStroke and the
 * mirrored canvas use to repeat each path. The bounds helpers return a shared dirty rect, widened
 * by the stroke width and by every symmetry copy.
 */
package app.brush;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;

import app.photo.ColorPicker;
import app.pattern.PatternManager;
import bitmap.BitmapPool;
import brush.BrushListener;
import stroke.Point;

import java.util.ArrayList;
import java.util.Random;

public abstract class Brush {
    protected ColorPicker config;
    /**
     * Only smoothing starts true; reversed, erasing, flipped, inverted and mirrored start false,
     * and none of these six is read in this class.
     */
    public boolean reversed,smoothing = true, erasing, flipped,inverted,mirrored;
    public BitmapPool curveStepper;
    public Bitmap bitmap;
    public int bitmapWidth, bitmapHeight;


    private String name = "Brush";
    protected float scale = 1.0F;
    public long timestamp;
    /**
     * color starts at -1, which as an ARGB int is opaque white; alpha and colorAlpha start fully
     * opaque at 255; radius, spread, density and hueShift are not read in this class.
     */
    public int type, hueShift, color = -1, alpha = 255, colorAlpha = 255, density, radius = 5, spread;

    public PatternManager colorSource;


    public boolean locked = false;
    public float maxSize, minSize, baseSize;
    public Rect bounds = new Rect();
    protected Paint paint = new Paint();
    public Random random = new Random();
    /**
     * Subclasses such as FurBrush read this as how far back from the newest stroke their history
     * scan reaches; it stays 0 unless a subclass sets it.
     */
    public int historyLength = 0;
    // Length of the values getParamValues records for each point.
    public int extraPass = 0;
    /**
     * When false, drawQuadSegment restarts the path at every segment; when true, segments
     * accumulate and each draw repeats the whole stroke so far. Nothing in this class sets it.
     */
    public boolean pathStarted = false;
    public boolean usesPressure, usesVelocity;
    public boolean fixedLength = false;
    /**
     * Bit flags decoded by setFlags: bit 2 means pressure and bit 4 means velocity.
     */
    protected int flags = 1;
    /**
     * Mode 1 means no symmetry. The default of 2 is treated as a symmetry mode even before
     * setSymmetry has built symmetryMatrices.
     */
    public int symmetryMode = 2;
    public int copies = 1;
    protected float sizeFactor = 1.0F;
    /**
     * startPoint, currentPoint and segmentEnd are the start, control point and end of the
     * quadratic segment being drawn; the stroke methods move them forward after each segment.
     */
    protected Point startPoint = new Point();
    protected Point currentPoint = new Point();
    protected Point segmentEnd = new Point();
    protected float currentSize;
    protected Path path = new Path();
    /**
     * Raw list; the history-drawing subclasses cast its entries to stroke layers.
     */
    public ArrayList strokes;
    /**
     * Holds only the extra copies drawn besides the untransformed path; mode 1 never reads it.
     */
    protected Matrix[] symmetryMatrices;

    /**
     * Maps a numeric brush code to a new brush. Codes listed in the switch match first, then the
     * ranges 1024 to 1104 and 2000 to 3000, then the single codes 1105 and 1361; anything else
     * returns null, so callers must check. For example, 1050 gives a SparkBrush, 3000 a
     * TileTextureBrush and 1200 null. No branch uses the listener argument.
     */
    public static Brush createBrush(int brushType, BrushListener callback) {

        switch (brushType) {
            case 39:
                return new RainbowBrush();
            case 40:
                return new SweepBrush();

            case 41:
                return new PenInkBrush();

            case 50:
                return new DotBrush();
            case 51:
                return new FillBrush(6);

            case 53:
                return new NeonBrush(6);

            case 55:

                return new WatercolorBrush(1);


            case 64:
                return new SketchBrush(6);

            case 80:

                return new BlurBrush();

            case 81:

                return new LineBrush();

            case 96:
                return new DashBrush();

            case 112:
                return new EraserBrush();

            case 129:
                return new NecklaceBrush(6);
            case 130:
                return new TrailBrush(6);

            case 131:
                return new ScatterBrush(brushType, null);

            case 132:
                return new MarkerBrush(brushType, null);

            case 133:
                return new SoftNeonBrush(6);



            case 144:
                return new CrayonBrush();

            case 256:
                return new PathBrush();

            case 257:
                return new FurBrush();

            case 258:
                return new LongFurBrush();

            case 259:
                return new WashBrush();

            case 260:
                return new ShapeBrush();

            case 261:
                return new QuadBrush();

            case 262:
                return new ChalkBrush();

            case 263:
                return new SoftBrush();

            case 264:
                return new SketchSimpleBrush();

            case 265:
                return new StarBrush();

            case 266:
                return new RibbonBrush();

            case 267:
                return new RibbonRainbowBrush();

            case 268:
                return new CalligraphyBrush();

            case 269:
                return new FilledQuadBrush();

            case 270:
                return new SpiralBrush();

            case 271:
                return new HatchBrush();

            case 272:
                return new ZigzagBrush();

            // Each of these codes builds a glitter brush that is handed the code it came with.
            case 512:
            case 528:
            case 544:
            case 560:
            case 576:
            case 592:
            case 608:
            case 624:
            case 640:
            case 641:
            case 642:
            case 656:
            case 768:
            case 784:
            case 785:
                return new GlitterBrush(brushType, null);

            default:
                // Codes already listed as cases never reach these range checks.
                if ((brushType >= 1024) && (brushType <= 1104)) {
                    return new SparkBrush(brushType, null);
                }
                if ((brushType >= 2000) && (brushType <= 3000)) {
                    return new TileTextureBrush(brushType, null);
                }
                if (brushType == 1105) {
                    return new BitmapStampBrush(brushType, null);
                }
                if (brushType == 1361) {
                    return new MosaicBrush(brushType, null);
                }
                return null;
        }

    }


    /**
     * The maximum is applied first and the minimum last, so if minSize is above maxSize the result
     * is always minSize. With min 2 and max 10, 15 becomes 10 and 1 becomes 2.
     */
    protected float clampSize(final float size){
        float s=size;
        s=Math.min(maxSize,s);
        s=Math.max(minSize,s);
        return s;
    }


    public void setConfig(ColorPicker config) {
        this.config = config;
    }

    /**
     * Builds the kaleidoscope copies for div mirrored sectors. It makes div*2-1 matrices, because
     * the untransformed path supplies the remaining copy. Each matrix moves the canvas centre to
     * the origin, flips x on even indices, rotates, and moves back. The angle 720/(div*2) equals
     * 360/div after integer division, so for div 3 it is 120.
     */
    private void setupMirrorMatrices(final int div,final int canvasWidth, final int canvasHeight) {


        int angle = 720 / (div * 2);

        symmetryMatrices = new Matrix[div * 2 - 1];

        for (int i = 0; i < div * 2 - 1; i++) {
            symmetryMatrices[i] = new Matrix();
            symmetryMatrices[i].reset();
            // Halving by integer division puts the pivot on the lower pixel when the width or
            // height is odd.
            symmetryMatrices[i].setTranslate(-canvasWidth / 2, -canvasHeight / 2);
            if (i % 2 == 0) {//既镜像
                symmetryMatrices[i].postScale(-1, 1);
            }


            // (i+1)/2 pairs each rotation with a flipped twin: for div 3, i from 0 to 4 gives
            // flipped 0, plain 120, flipped 120, plain 240 and flipped 240 degrees.
            symmetryMatrices[i].postRotate((i + 1) / 2 * angle);
            symmetryMatrices[i].postTranslate(canvasWidth / 2, canvasHeight / 2);
        }
    }

    /**
     * Builds div-1 pure rotations about the canvas centre, with the untransformed path as the
     * remaining copy. For div 6 the angle is 60, and the matrices rotate by 60, 120, 180, 240 and
     * 300 degrees.
     */
    private void setupRotationalMatrices(final int div,final int canvasWidth, final int canvasHeight) {


        int angle = 360 / (div);

        symmetryMatrices = new Matrix[div - 1];
        for (int i = 0; i < div - 1; i++) {

            symmetryMatrices[i] = new Matrix();
            symmetryMatrices[i].reset();
            symmetryMatrices[i].setTranslate(-canvasWidth / 2, -canvasHeight / 2);

            // Apply Rotation
            symmetryMatrices[i].postRotate(angle * (i + 1));
            // Move back to center
            symmetryMatrices[i].postTranslate(canvasWidth / 2, canvasHeight / 2);
        }
    }




    public void setSizeFactor(float factor) {
        this.sizeFactor = factor;
    }

    public void setSize(float size) {
        currentSize = clampSize(size);
    }

    /**
     * Ends the segment exactly at (x, y) rather than at a midpoint, using startPoint and
     * currentPoint as the previous call left them; the point fields are not advanced afterwards.
     */
    public Rect drawPoint(Canvas canvas, float x, float y) {
        segmentEnd.x = x;
        segmentEnd.y = y;
        return drawQuadSegment(canvas);
    }


    /**
     * Start and control are both set to the touch point, so the first segment leaves straight from
     * here. Call this before continueStroke, addPoint or drawPoint.
     */
    public void startStroke(float x, float y) {

        startPoint.set(x, y);
        currentPoint.set(x, y);

        path.reset();
        path.moveTo(x,y);
    }
    public void onStrokeStart(){

    }

    /**
     * Smooths the stroke by ending each quadratic segment at the midpoint between the last touch
     * and the new one, with the last touch as control point, so neighbouring segments meet on a
     * shared tangent. Example: start (0,0), current (0,0) and new touch (10,20) draw to (5,10);
     * then start becomes (5,10) and current (10,20). The returned rect is whatever drawQuadSegment
     * gave, and may be null.
     */
    public Rect continueStroke(Canvas canvas, float x, float y) {

        segmentEnd.x = (currentPoint.x + x) / 2.0F;
        segmentEnd.y = (currentPoint.y + y) / 2.0F;
        Rect dirty = drawQuadSegment(canvas);

        // The points advance only after drawing, because drawQuadSegment reads the old start and
        // control point.
        startPoint.set(segmentEnd);
        currentPoint.set(x, y);

        return dirty;
    }


    // Subclasses that draw curves themselves override this.
    public Rect drawCurve(Canvas canvas, final Point sp, final Point cp, final Point ecp) {
        return null;
    }

    /**
     * Types below 512 other than 129, 131 and 132 draw the path with the shared paint and its
     * symmetry copies. Those three codes and every type from 512 up hand the three points to
     * drawCurve instead, which returns null unless a subclass overrides it.
     */
    protected Rect drawQuadSegment(Canvas canvas) {


        if (!pathStarted) {
            path.reset();
            path.moveTo(startPoint.x, startPoint.y);
        }

        path.quadTo(currentPoint.x, currentPoint.y, segmentEnd.x, segmentEnd.y);

        if (type < 512 && type != 129 && type != 131 && type != 132) {
            return drawStroke(canvas, path);
        } else {
            return drawCurve(canvas, startPoint, currentPoint, segmentEnd);
        }
    }


    public void onStrokeEnd(){

    }
    /**
     * Extends the path with the same midpoint rule as continueStroke but draws nothing, so points
     * can be collected now and drawn later as one path.
     */
    public void addPoint(float x, float y) {

        segmentEnd.x = (currentPoint.x + x) / 2.0F;
        segmentEnd.y = (currentPoint.y + y) / 2.0F;
        path.quadTo(currentPoint.x,currentPoint.y, segmentEnd.x,segmentEnd.y);

        startPoint.set(segmentEnd);
        currentPoint.set(x, y);

    }


    /**
     * Maps r through transform and truncates it to whole pixels. The result is the shared
     * dirtyRect, which the next call or mirrorDirtyRect overwrites, so copy it if it must be kept.
     */
    public Rect mapDirtyRect(Rect r) {
        transformRect.set(r);
        transform.mapRect(transformRect);
        toRect(transformRect, dirtyRect);
        return dirtyRect;
    }

    // Sets the paint up from the brush fields; a replay calls it in place of onStrokeUpdate.
    public void onFinish() {
        paint.setColor(color);
    }

    public void onReset() {
    }

    /**
     * Acts only when the velocity flag is on. It adds a random whole-number offset in [0, range)
     * to minSize, where range is maxSize - minSize truncated. With min 2 and max 7.5 the range is
     * 5, so the size becomes 2, 3, 4, 5 or 6. The zero check keeps nextInt from being given 0,
     * which throws.
     */
    protected void applyJitter() {
        if (!this.usesVelocity || (int)(this.maxSize - this.minSize) == 0) {
            return;
        }
        this.currentSize = this.minSize + (float)this.random.nextInt((int)(this.maxSize - this.minSize));
    }

    public void setAlpha(int mAlpha) {
        this.alpha = mAlpha;
    }

    /**
     * A held stamp bitmap is recoloured in place, so that bitmap has to be mutable.
     */
    public void setColor(int newColor) {
        this.color = newColor;

        if(bitmap!=null){
            tintBitmap(bitmap,color);
        }
    }

    /**
     * Replaces each pixel's RGB with that of newColor while keeping the pixel's own alpha, and
     * drops newColor's alpha. For example, pixel 0x80FF0000 with colour 0xFF00FF00 becomes
     * 0x8000FF00. It makes one getPixel and one setPixel call per pixel.
     */
    private void tintBitmap(final Bitmap bmp, final int newColor) {
        if (bmp != null) {
            for (int y = 0; y < bmp.getHeight(); y++) {
                for (int x = 0; x < bmp.getWidth(); x++) {
                    int pixel = bmp.getPixel(x, y);
                    int alpha = Color.alpha(pixel);

                    bmp.setPixel(x, y, (alpha << 24) | (newColor & 0xFFFFFF));
                }
            }
        }
    }

    /**
     * Re-clamps the current size so it stays inside the new range.
     */
    public void setSizeRange(float min, float max) {
        this.maxSize = max;
        this.minSize = min;
        currentSize = clampSize(currentSize);
    }

    /**
     * Mode 2 mirrors left to right, 3 mirrors top to bottom, and 4 does both with three copies.
     * Modes 17 to 19 are 5, 6 and 8 fold rotations, and 25 plus 32 to 38 are mirrored
     * kaleidoscopes of 3 to 10 sectors. Any other value, 1 included, leaves symmetryMatrices as it
     * was. The matrices hold the canvas size, so call this again when the canvas size changes.
     */
    public void setSymmetry(int symmetry,int canvasWidth, int canvasHeight) {
        symmetryMode = symmetry;
        if (symmetry == 2) {
            symmetryMatrices = new Matrix[1];
            symmetryMatrices[0] = new Matrix();
            symmetryMatrices[0].reset();
            // x maps to width-1-x, so on a 100 px canvas x 10 lands on 89.
            symmetryMatrices[0].setScale(-1, 1);
            symmetryMatrices[0].postTranslate(canvasWidth - 1, 0);
        } else if (symmetry == 3) {
            symmetryMatrices = new Matrix[1];
            symmetryMatrices[0] = new Matrix();
            symmetryMatrices[0].reset();
            symmetryMatrices[0].setScale(1, -1);
            symmetryMatrices[0].postTranslate(0, canvasHeight - 1);
        } else if (symmetry == 4) {
            symmetryMatrices = new Matrix[3];
            symmetryMatrices[0] = new Matrix();
            symmetryMatrices[0].reset();
            symmetryMatrices[0].setScale(-1, 1);
            symmetryMatrices[0].postTranslate(canvasWidth - 1, 0);
            symmetryMatrices[1] = new Matrix();
            symmetryMatrices[1].reset();
            symmetryMatrices[1].setScale(1, -1);
            symmetryMatrices[1].postTranslate(0, canvasHeight - 1);
            symmetryMatrices[2] = new Matrix();
            symmetryMatrices[2].reset();
            symmetryMatrices[2].setScale(-1, -1);
            symmetryMatrices[2].postTranslate(canvasWidth - 1, canvasHeight - 1);
        } else if (symmetry == 17) {
            setupRotationalMatrices(5,canvasWidth, canvasHeight);
        } else if (symmetry == 18) {
            setupRotationalMatrices(6,canvasWidth, canvasHeight);
        } else if (symmetry == 19) {
            setupRotationalMatrices(8,canvasWidth, canvasHeight);
        } else if (symmetry == 25) {
            setupMirrorMatrices(3,canvasWidth, canvasHeight);
        } else if (symmetry == 32) {
            setupMirrorMatrices(4,canvasWidth, canvasHeight);
        } else if (symmetry == 33) {
            setupMirrorMatrices(5,canvasWidth, canvasHeight);
        } else if (symmetry == 34) {
            setupMirrorMatrices(6,canvasWidth, canvasHeight);
        } else if (symmetry == 36) {
            setupMirrorMatrices(8,canvasWidth, canvasHeight);
        } else if (symmetry == 37) {
            setupMirrorMatrices(9,canvasWidth, canvasHeight);
        } else if (symmetry == 38) {
            setupMirrorMatrices(10,canvasWidth, canvasHeight);
        }

    }

    /**
     * Example: flags 6 turns on both pressure and velocity, while the default 1 turns on neither.
     */
    public void setFlags(final int bitFlags){
        flags=bitFlags;
        usesPressure=(bitFlags&2)==2;
        usesVelocity=(bitFlags&4)==4;
    }

    public void setColorSource(PatternManager mPattern) {
        this.colorSource=mPattern;
    }

    public void setCurveStepper(BitmapPool stepper) {
        this.curveStepper=stepper;
    }

    // Called when the stroke is done with the brush, to drop the bitmaps it holds.
    public void releaseBitmap() {
        bitmap = null;
    }

    public void clearCache() {
    }

    private MirrorCanvas mirror;

    /**
     * Wraps canvas so that each path drawn through it is also drawn through every symmetry
     * matrix, for brushes that draw many small paths themselves.
     */
    protected Canvas mirrored(Canvas canvas) {
        // Mode 1 has no copies, and a canvas that is already wrapped is returned as is so its
        // copies are not mirrored again.
        if (symmetryMode == 1 || canvas instanceof MirrorCanvas) {
            return canvas;
        }
        // One wrapper per brush is reused and retargeted on every call, so a returned canvas
        // always draws to the latest target.
        if (mirror == null) {
            mirror = new MirrorCanvas();
        }
        mirror.target = canvas;
        return mirror;
    }

    /**
     * Only drawPath is forwarded to target along with its copies; other Canvas calls made on the
     * wrapper do not reach target.
     */
    private class MirrorCanvas extends Canvas {
        Canvas target;

        @Override
        public void drawPath(Path p, Paint pt) {
            target.drawPath(p, pt);
            // Each copy is drawn inside save and restore, so the concatenated matrix does not
            // carry over to later draws.
            for (Matrix m : symmetryMatrices) {
                target.save();
                target.concat(m);
                target.drawPath(p, pt);
                target.restore();
            }
        }
    }

    // Implemented by subclasses

    public abstract float[] getParamValues();

    public abstract void setParamValues(float[] values);

    public abstract void onStrokeUpdate();

    /**
     * Scratch objects reused by the bounds helpers; their contents hold only until the next such
     * call.
     */
    RectF boundsRect=new RectF();
    public RectF transformRect=new RectF();
    public Rect tmpIntRect=new Rect();

    RectF tmpRect=new RectF();
    Rect dirtyRect=new Rect();
    protected Matrix transform=new Matrix();

    /**
     * Casts each edge to int, which truncates toward zero: 2.7 becomes 2 and -2.7 becomes -2.
     */
    public void toRect(RectF src,Rect target){
        target.left=(int)src.left;
        target.right=(int)src.right;
        target.bottom=(int)src.bottom;
        target.top=(int)src.top;
    }


    /**
     * Draws the path with the shared paint, sets bounds from it, then draws each symmetry copy and
     * widens bounds to cover them, returning the shared bounds object. An Error or
     * NullPointerException, for instance when symmetryMatrices has not been built, leaves the
     * bounds empty while anything already drawn stays on the canvas.
     */
    public Rect drawStroke(final Canvas canvas,final Path p) {
        try{
        canvas.drawPath(p, paint);
        setDirtyRectFromPath(p);

        if(symmetryMode!= 1) {
            for (int i = 0; i < symmetryMatrices.length; i++) {

                {
                    canvas.save();
                    canvas.concat(symmetryMatrices[i]);


                    canvas.drawPath(p, paint);

                    canvas.restore();
                }
            }
            // This runs after the copies are drawn, so the mapping starts from the untransformed
            // bounds.
            mirrorDirtyRect();
        }}catch(Error|NullPointerException e){
            bounds.setEmpty();
        }
        return bounds;



    }


    /**
     * Pads the path bounds by the full stroke width on every side and clamps left and top at 0;
     * right and bottom are not clamped. Path bounds (10,10)-(50,30) with width 8 give (2,2,58,38).
     */
    protected void setDirtyRectFromPath(final Path p) {
        p.computeBounds(tmpRect, false);

        float left=tmpRect.left - paint.getStrokeWidth();
        float right= tmpRect.right + paint.getStrokeWidth();
        float top=tmpRect.top - paint.getStrokeWidth();
        float bottom=tmpRect.bottom + paint.getStrokeWidth();

        left=Math.max((int)left,0);
        top=Math.max((int)top,0);

        bounds.set((int)left, (int)top, (int)right, (int)bottom);
    }

    /**
     * Works like setDirtyRectFromPath but uses the given width instead of the paint's.
     */
    protected void setDirtyRectFromPathWidth(final Path p,float strokWidth) {
        p.computeBounds(tmpRect, false);

        float left=tmpRect.left - strokWidth;
        float right= tmpRect.right + strokWidth;
        float top=tmpRect.top - strokWidth;
        float bottom=tmpRect.bottom + strokWidth;

        left=Math.max((int)left,0);
        top=Math.max((int)top,0);

        bounds.set((int)left, (int)top, (int)right, (int)bottom);
    }


    /**
     * Works like setDirtyRectFromPath but unions into bounds, so repeated calls for many small
     * paths build one rect; Rect.union takes the new rect whole when bounds is empty.
     */
    protected void expandDirtyRect(final Path path) {
        path.computeBounds(boundsRect, false);

        float left=boundsRect.left - paint.getStrokeWidth();
        float right= boundsRect.right + paint.getStrokeWidth();
        float top=boundsRect.top - paint.getStrokeWidth();
        float bottom=boundsRect.bottom + paint.getStrokeWidth();

        left=Math.max((int)left,0);
        top=Math.max((int)top,0);

        bounds.union((int)left, (int)top, (int)right, (int)bottom);
    }

    /**
     * Unions the image of bounds under every symmetry matrix into dirtyRect, then copies the
     * result back. With mode 2 on a 100 px wide canvas, bounds (10,10,20,20) maps to (79,10,89,20)
     * and the result is (10,10,89,20). This overwrites any rect mapDirtyRect returned.
     */
    public void mirrorDirtyRect() {
        dirtyRect.set(bounds);




        for (int i = 0; i < symmetryMatrices.length; i++) {

            {
                transformRect.set(bounds);

                symmetryMatrices[i].mapRect(transformRect);
                toRect(transformRect, tmpIntRect);
                dirtyRect.union(tmpIntRect);
            }
        }

        bounds.set(dirtyRect);
    }
}
