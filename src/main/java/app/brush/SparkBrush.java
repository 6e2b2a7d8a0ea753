/*
 * Stamps scattered spark bitmaps, made from a PatternManager's tile texture and overlay, along a
 * stroke. continueStroke skips points closer to the last stamp than the tile style's spacing;
 * otherwise it calls stampSparks and records the point. Each stamp draws a random number of
 * sparks, each with a random offset, rotation and optionally size, through the symmetry matrices.
 * It returns the union of their mapped rects.
 */
package app.brush;

import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import stroke.Point;
import app.pattern.PatternManager;

public class SparkBrush extends Brush {
    protected Point lastPoint = new Point(0, 0);
    protected Rect stampRect = new Rect();

    private String brushName = "SparkBrush";

    public SparkBrush() {

    }

    @Override
    public Rect drawPoint(Canvas tempCanvas, float x, float y) {
        bounds.setEmpty();

        // drawPoint applies the same spacing test but leaves lastPoint unchanged.
        if (isWithinRadius(x, y)) {
            return bounds;
        }

        stampSparks(tempCanvas, x, y);

        return bounds;
    }

    @Override
    public void startStroke(float x, float y) {
        // The origin is the reference for the first spacing test, so a first point within the
        // spacing of (0,0) is skipped.
        lastPoint.x = 0;
        lastPoint.y = 0;
    }

    @Override
    public Rect continueStroke(Canvas tempCanvas, float x, float y) {
        bounds.setEmpty();

        if (isWithinRadius(x, y)) {
            return bounds;
        }

        stampSparks(tempCanvas, x, y);

        lastPoint.x = x;
        lastPoint.y = y;
        return bounds;
    }

    // Draws a random number of spark bitmaps around the given point.
    public Rect stampSparks(Canvas c, float x, float y) {
        int x1 = (int) x;
        int y1 = (int) y;
        int dx, dy;

        try {
            bounds.setEmpty();

            int width = colorSource.tileTexture.getWidth();
            int height = colorSource.tileTexture.getHeight();
            // Rect.set takes right and bottom, so the texture is padded by two pixels on the left
            // and top and by four on the right and bottom.
            stampRect.set(-2, -2, width + 4, height + 4);
            int wDiff = width / 2;
            int hDiff = height / 2;

            int numSparks = colorSource.tileStyle.maxCount;
            // Draws between 1 and maxCount sparks. A maxCount of 0 or less makes nextInt throw,
            // which is caught below and yields null.
            int numInStamp = random.nextInt(numSparks) + 1;

            for (int i = 0; i < numInStamp; i++) {
                transform.reset();
                c.save();
                // The pre operations apply before this translation, so each spark is scaled and
                // rotated about its own center and then moved to the point plus jitter.
                transform.setTranslate(x1, y1);


                float jitter = colorSource.tileStyle.jitter;
                if (jitter != 0) {
                    dx = jitterOffset(width, jitter);
                    dy = jitterOffset(height, jitter);
                    transform.postTranslate(dx, dy);
                }

                int maxRotation = colorSource.tileStyle.maxRotation;
                if (maxRotation != 0) {
                    // Integer halving truncates, so a maxRotation of 45 gives degrees in -22..21.
                    int rotation = randomInRange(-maxRotation / 2, maxRotation / 2);
                    transform.preRotate(rotation);
                }

                int newSize;
                if (colorSource.tileStyle.randomSize) {
                    newSize = randomInRange((int) minSize, (int) maxSize);
                } else {
                    newSize = (int) currentSize;
                }

                // Scales the texture width to the chosen size; for example, a 64-pixel texture at
                // size 100 gives 1.5625.
                float ratio = (newSize * 1.0f) / width;

                if (ratio != 1) {
                    transform.preScale(ratio, ratio);
                }

                // The spark itself (m = -1), then its kaleidoscope copies, each drawn through its
                // symmetry matrix.
                for (int m = -1; m < (symmetryMode != 1 ? symmetryMatrices.length : 0); m++) {
                    if (m >= 0) {
                        c.save();
                        c.concat(symmetryMatrices[m]);
                    }
                    c.concat(transform);

                    paint.setFilterBitmap(true);
                    // The texture is drawn with normal blending, then the overlay is drawn with
                    // the paint set to the brush color in SCREEN mode, which can only lighten.
                    paint.setColor(0xFFFFFFFF);
                    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));

                    c.drawBitmap(colorSource.tileTexture, -wDiff, -hDiff, paint);

                    paint.setColor(color);
                    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SCREEN));
                    c.drawBitmap(colorSource.tileOverlay, -wDiff, -hDiff, paint);

                    c.restore();
                }

                // Recentres the padded rect on the origin, where the bitmap was drawn, before
                // mapDirtyRect maps it.
                stampRect.offsetTo(-wDiff, -hDiff);
                bounds.union(mapDirtyRect(stampRect));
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

    // True while the point is still closer to the last stamp than the configured spacing.
    public boolean isWithinRadius(float x, float y) {
        int textureSize = colorSource.tileTexture.getWidth();
        // For example, a 64-pixel texture with spacing 0.5 needs 32 pixels; an offset of (20,20)
        // gives 800, below 1024, so the point is skipped.
        float requiredDistance = textureSize * colorSource.tileStyle.spacing;

        float dx = x - lastPoint.x;
        float dy = y - lastPoint.y;
        float distanceSquared = dx * dx + dy * dy;

        boolean withinRadius = distanceSquared < (requiredDistance * requiredDistance);
        return withinRadius;
    }

    protected int jitterOffset(int size, float factor) {
        int range = (int) (size * factor);
        // A size of 64 with factor 0.5 gives a range of 32 and an offset in -16..15.
        int offset = randomInRange(-range / 2, range / 2);
        return offset;
    }

    @Override
    public float[] getParamValues() {
        return null;
    }

    @Override
    public void setParamValues(float[] paramValues) {

    }

    @Override
    public void setAlpha(int alpha) {

    }

    @Override
    public void setSizeRange(float min, float max) {

    }

    protected int randomInRange(int min, int max) {
        int rangeSize = max - min;
        // The result is in [min, max), with max excluded. An empty range gives min, since nextInt
        // throws IllegalArgumentException for a bound of zero or less.
        int hit = rangeSize > 0 ? random.nextInt(rangeSize) : 0;

        return min + hit;
    }

    @Override
    public void releaseBitmap() {

    }

    @Override
    public void onStrokeUpdate() {
        applyJitter();
        if (usesPressure) {
            color = currentColor();
        }
        onFinish();
    }


    protected int currentColor() {
        return (config != null) ? config.getColor() : 0xFFFF0000;
    }

    @Override
    public void onFinish() {
        // Each call restarts the shared generator from the construction timestamp, so the spark
        // randomness repeats from the same start.
        random.setSeed(timestamp);
    }

    @Override
    public void setColorSource(PatternManager fillSource) {
        this.colorSource = fillSource;
        if (fillSource != null) {
            // The tile style must be selected for this type before its size limits are read.
            fillSource.setTileStyle(type);
            maxSize = fillSource.tileStyle.maxSize;
            minSize = fillSource.tileStyle.minSize;
        }
    }

    public SparkBrush(int type, PatternManager fillSource) {
        super();
        this.type = type;
        this.colorSource = fillSource;
        density = 100;
        currentSize = 100;
        pathStarted = false;
        locked = false;
        erasing = false;
        if (fillSource != null) {
            fillSource.setTileStyle(type);
            minSize = fillSource.tileStyle.minSize;
            maxSize = fillSource.tileStyle.maxSize;
        }

        timestamp = System.currentTimeMillis();
    }


}
