/*
 * Stamps textured tiles along a quadratic curve. A stepper places points every radius pixels, and
 * at each point a square is filled with the repeating source bitmap and masked by the pattern's
 * scaled spark shape on a scratch bitmap. The result is copied to the target canvas and through
 * every symmetry matrix. onFinish must run before drawing, since it derives the stamp size, step
 * and shader from currentSize and fetches the mask. The scratch bitmap and canvas are static, so
 * all instances share them.
 */
package app.brush;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.Log;
import stroke.Point;
import app.pattern.PatternManager;
import bitmap.BitmapPool;

public class TileTextureBrush extends Brush {

    /**
     * Set only when a non-null PatternManager is supplied; onFinish builds its shader from it.
     */
    protected Bitmap sourceBitmap;


    private Path clearPath = new Path();
    private Paint clearPaint = new Paint();
    private RectF clearBounds = new RectF();
    protected PorterDuffXfermode clearMode = new PorterDuffXfermode(PorterDuff.Mode.CLEAR);
    PorterDuffXfermode dstInMode = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);
    Paint maskPaint = new Paint();
    protected Bitmap tileBitmap;
    protected PointF pointA = new PointF();
    protected PointF pointB = new PointF();
    protected PointF pointC = new PointF();
    Rect tileRect = new Rect();
    /**
     * Sized to the currentSize of whichever instance last checked it.
     */
    private static Bitmap sharedBitmap;
    private static Canvas sharedCanvas;

    private String brushName = "Tile Texture Brush";

    public TileTextureBrush(int type, PatternManager fillSource) {
        super();
        this.type = type;
        colorSource = fillSource;
        density = 20;
        currentSize = 50;
        pathStarted = false;
        locked = false;
        erasing = false;
        if (fillSource != null) {
            colorSource = fillSource;
            sourceBitmap = colorSource.loadTileAsset(type);
        }

        timestamp = System.currentTimeMillis();
        maxSize = 100;
        minSize = 60;
    }

    private void ensureSharedBitmap() {
        // The width is compared with currentSize, so any size change allocates a new bitmap and
        // canvas.
        if ((sharedBitmap == null) || sharedBitmap.isRecycled() ||
                (sharedBitmap.getWidth() != currentSize)) {
            sharedBitmap = Bitmap.createBitmap((int) currentSize, (int) currentSize, Bitmap.Config.ARGB_8888);
            sharedCanvas = new Canvas(sharedBitmap);
        }
    }

    // Clears the given area of the canvas to transparent.
    protected void clearRegion(Canvas c, Rect r) {
        try {
            // CLEAR ignores the paint color and zeroes every pixel the path covers.
            clearPaint.setColor(0x00FFFFFF);
            clearPaint.setStyle(Paint.Style.FILL);
            clearPaint.setXfermode(clearMode);
            clearBounds = new RectF();
            clearBounds.set(r);
            clearPath.reset();
            clearPath.addRect(clearBounds, Path.Direction.CW);
            c.drawPath(clearPath, clearPaint);

        } catch (NullPointerException np) {
        }
    }

    @Override
    public float[] getParamValues() {
        return null;
    }

    @Override
    public void setParamValues(float[] paramValues) {

    }

    @Override
    public Rect drawCurve(Canvas tempCanvas, Point start, Point control, Point end) {

        try {
            // Another instance's onFinish may have resized the shared bitmap since this one's.
            ensureSharedBitmap();
            pointA.set(start.x, start.y);
            pointB.set(control.x, control.y);
            pointC.set(end.x, end.y);

            if (curveStepper == null) {
                Log.e(brushName, "no quad tool ");
                curveStepper = new BitmapPool();
            }

            // The step is 30% of the size, so a 60-pixel tile is stamped every 18 pixels.
            curveStepper.setStep(radius);
            curveStepper.interpolate(pointA, pointB, pointC);
            int stampCount = curveStepper.getPointCount();
            PointF[] points = curveStepper.getPoints();
            bounds.setEmpty();

            for (int i = 0; i < stampCount; i++) {
                tileRect.set(0, 0, bitmapWidth, bitmapHeight);

                int left = (int) (points[i].x - (bitmapWidth / 2));
                int top = (int) (points[i].y - (bitmapHeight / 2));

                sharedCanvas.save();
                // Clears the scratch area before the translate, at bitmap coordinates 0..width.
                clearRegion(sharedCanvas, tileRect);
                // Shifting by the stamp position makes the repeating shader sample at canvas
                // coordinates, so the texture stays continuous across stamps.
                sharedCanvas.translate(-left, -top);
                tileRect.offsetTo(left, top);
                sharedCanvas.drawRect(tileRect, paint);

                // DST_IN keeps the texture only where the mask bitmap is opaque, scaled by its
                // alpha.
                maskPaint.setXfermode(dstInMode);

                sharedCanvas.drawBitmap(tileBitmap,
                        (float) left,
                        (float) top,
                        maskPaint);

                sharedCanvas.restore();

                tempCanvas.drawBitmap(sharedBitmap, (float) left, (float) top, null);
                for (int m = 0; symmetryMode != 1 && m < symmetryMatrices.length; m++) {
                    tempCanvas.save();
                    tempCanvas.concat(symmetryMatrices[m]);
                    tempCanvas.drawBitmap(sharedBitmap, (float) left, (float) top, null);
                    tempCanvas.restore();
                }
                // tileRect was moved to the stamp position, so it also serves as this stamp's
                // dirty area.
                bounds.union(tileRect);
            }
            if (symmetryMode != 1) mirrorDirtyRect();
            return bounds;

        } catch (NullPointerException np) {
            np.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }
        // Reached only after a caught failure; callers get null instead of a rect.
        return null;
    }


    @Override
    public void releaseBitmap() {
        // Only the source reference is dropped; tileBitmap and the shared scratch bitmap are kept.
        sourceBitmap = null;
    }

    @Override
    public void onStrokeUpdate() {
        onFinish();
    }

    @Override
    public void onFinish() {
        // Truncating keeps the size whole for the scratch-bitmap width check; 60.7 becomes 60,
        // giving a radius of 18.
        currentSize = (int) currentSize;
        radius = (int) (currentSize * 0.30);
        bitmapWidth = (int) currentSize;
        bitmapHeight = (int) currentSize;
        BitmapShader shader = new BitmapShader(sourceBitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        paint.setShader(shader);
        random.setSeed(timestamp);
        ensureSharedBitmap();
        // The mask is scaled to the tile size and applied with DST_IN at each stamp.
        tileBitmap = colorSource.getScaledSpark((int) currentSize);
    }

    /**
     * Ignored, so the 60 to 100 range set in the constructor stays.
     */
    @Override
    public void setSizeRange(float min, float max) {

    }

    @Override
    public void setColorSource(PatternManager fillSource) {
        this.colorSource = fillSource;
        if (fillSource != null) {
            sourceBitmap = colorSource.loadTileAsset(type);
        }
    }

}
