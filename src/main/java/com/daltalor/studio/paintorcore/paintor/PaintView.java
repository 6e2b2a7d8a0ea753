/*
 * Shows a PaintEngine's bitmap through paintMatrix and turns touches into drawing, pinch zoom,
 * drag or eye-dropper picking according to host.mode (1 draw, 3 zoom, 4 drag, 5 handled like 3 and
 * 4, 6 eye dropper). Touch points reach the bitmap through inverseMatrix, and the painting's dirty
 * rects reach the screen through paintMatrix, so each change to paintMatrix is followed by a new
 * inverse. redraw repaints a dirty area or the whole surface and adds the zoom loupe in modes 3
 * and 4. drawToSurface repaints only around the crosshair. Both draw while holding the holder
 * lock.
 */
package com.daltalor.studio.paintorcore.paintor;

import paint.PaintEngine;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.MaskFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * The constructor registers the view as its own SurfaceHolder callback, so creating or resizing
 * the surface starts a full redraw.
 */
public class PaintView extends SurfaceView implements SurfaceHolder.Callback {

    /**
     * Last accepted touch position. In draw mode it is in bitmap coordinates; in the zoom and drag
     * modes it is in view coordinates.
     */
    protected float lastX;
    protected float lastY;
    // panX accumulates all x-axis offset
    protected float panX;
    /**
     * Drag code sets panX and panY to the movement since the previous move event only; the
     * accumulated offset is kept in paintMatrix.
     */
    protected float panY;
    // touchTolerance determines how large the touch move should be to
    // register as a move
    protected static float touchTolerance = 2;
    // Bounds of the zoom level
    protected static int maxZoom = 70;
    /**
     * Each zoom step post-scales by zoomLevel/zoomBase, so the total scale relative to
     * defaultMatrix is zoomLevel/10. The range 10 to 70 therefore spans one to seven times the
     * default scale.
     */
    protected static int minZoom = 10;
    // this is the level to determine the actual scale transform that is
    // applied to the canvas to scale the bitmap
    protected int zoomLevel = 10;
    /**
     * Finger distance at the last zoom step that changed the level.
     */
    protected float startSpan;
    // Color under the eye dropper
    protected int pickedColor;
    // Used for ZOOM_DRAG and drag
    protected float pivotX = 0;
    /**
     * Pinch pivot, fixed when the second finger lands; every zoom step of that pinch scales about
     * this point.
     */
    protected float pivotY = 0;
    // zoomBase is to ensure incremental zoom operation is possible
    protected int zoomBase;
    protected Matrix startMatrix = new Matrix();
    protected Matrix savedMatrix = new Matrix();
    /**
     * Base transform set by setPaintingDefaultScaleMatrix. Reaching zoomLevel 10, or calling
     * reset(), puts paintMatrix back to exactly this.
     */
    protected Matrix defaultMatrix = new Matrix();
    // paintMatrix is used for transform the canvas before actual painting
    protected Matrix paintMatrix = new Matrix();
    /**
     * Inverse of paintMatrix, mapping view points to bitmap points. If it is not recomputed after
     * paintMatrix changes, strokes and eye-dropper samples land on the wrong pixels.
     */
    protected Matrix inverseMatrix = new Matrix();
    protected Matrix tempMatrix = new Matrix();
    /**
     * Scratch buffers reused on every event rather than allocated per call.
     */
    int[] screenLocation = new int[2];
    float[] touchPoint = new float[2];
    RectF paintingBounds = new RectF();
    RectF viewBounds = new RectF();
    /**
     * Multiplier for every pixel size of the crosshair and loupe. The pinch code also divides by
     * it, so finger distances count in scaled units.
     */
    public float scale = 1.0f;
    protected PaintEngine painting;
    protected PaintorActivity host;
    /**
     * Receives the delayed empty message sent when an eye-dropper touch ends, so it must be
     * non-null by then.
     */
    public Handler handler;
    /**
     * Filled by clampTranslation; redraw only uses that method's boolean result.
     */
    float[] offsets = new float[2];
    protected PointF midPoint = new PointF();
    protected PointF zoomCenter = new PointF();
    Rect dirtyRect = new Rect();
    RectF dirtyRectF = new RectF();
    protected Context context;

    protected final int minGridSize = 10;
    protected final int maxGridSize = 20;
    protected int minSize = 10;
    /**
     * moveCenter puts the crosshair centerOffset*scale pixels above the touch point, e.g. 140
     * pixels at scale 2.
     */
    protected int centerOffset = 70;
    /**
     * Placeholder crosshair position until surfaceCreated moves it to the view center.
     */
    protected int centerX = 160;
    protected int centerY = 300;
    protected Rect crosshairBox = new Rect();
    protected Rect crosshairRepaintRect = new Rect();
    protected Rect previousCrosshairBox = new Rect();

    protected String logTag = "PaintView";
    /**
     * Time of the last draw-mode ACTION_DOWN. A second finger landing more than 1000 ms later does
     * not start a zoom.
     */
    protected long lastTouchTime;

    /**
     * Touch logging hook; this version drops every call.
     */
    protected void logEvent(String tag, String action) {

    }

    /**
     * Created in the instance initializer at the end of the class. It softens the dark gray shadow
     * strokes of the crosshair and ring.
     */
    protected MaskFilter blurFilter;
    /**
     * Loupe layout values, recomputed from scale and the view width by setInfoBarLayout on every
     * drawLoupe.
     */
    float infoMargin;
    float infoBarEnd;
    float infoBarWidth;
    float infoBarHeight;
    float infoRowHeight;
    float sliderInset;
    float sliderEnd;
    float sliderY;
    float sliderH;
    float sliderWidth;
    float arrowSize;
    float previewScale;
    float previewX;
    float previewY;
    float infoX;
    float infoOffsetX;
    float infoOffsetY;
    /**
     * Also the lock that keeps redraw and drawToSurface from drawing to the surface at the same
     * time.
     */
    public SurfaceHolder holder;

    /**
     * Repaints only crosshairRepaintRect, which spans both the previous and the new crosshair
     * boxes, so the old crosshair is painted over without a full redraw. Does nothing outside eye
     * dropper mode 6 or before a bitmap exists.
     */
    protected void drawToSurface() {
        synchronized (holder) {
            if (painting.getBitmap() == null || host.mode != 6) {
                return;
            }
            try {
                // Crosshair is drawn
                Canvas canvas = holder.lockCanvas(crosshairRepaintRect);
                canvas.save();
                canvas.clipRect(crosshairRepaintRect);
                // The bitmap is drawn through paintMatrix. The crosshair is drawn after restore,
                // in plain view coordinates.
                canvas.setMatrix(paintMatrix);
                painting.render(canvas, crosshairRepaintRect, false);
                canvas.restore();
                drawCrosshair(canvas);
                holder.unlockCanvasAndPost(canvas);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Each part is drawn twice: first dark gray with the blur filter as a shadow, then unblurred
     * in white or gray on top. The ring is two concentric circles in one path.
     */
    protected void drawCrosshair(Canvas canvas) {

        // Draw crosshair
        Paint p = new Paint();
        p.setAntiAlias(true);
        p.setStyle(Paint.Style.STROKE);
        p.setStrokeWidth(strokeWidth * scale);
        p.setStyle(Paint.Style.STROKE);
        p.setColor(Color.DKGRAY);
        p.setMaskFilter(blurFilter);
        canvas.drawLine(centerX - crosshairSize * scale, centerY, centerX + crosshairSize * scale,
                centerY, p);
        canvas.drawLine(centerX, centerY - crosshairSize * scale, centerX, centerY + crosshairSize
                * scale, p);

        p.setMaskFilter(null);
        p.setColor(Color.WHITE);
        canvas.drawLine(centerX - crosshairSize * scale, centerY, centerX + crosshairSize * scale,
                centerY, p);
        canvas.drawLine(centerX, centerY - crosshairSize * scale, centerX, centerY + crosshairSize
                * scale, p);

        // outer stroke
        Path path = new Path();
        path.addCircle(centerX, centerY, ringOuterRadius * scale, Path.Direction.CW);
        path.addCircle(centerX, centerY, ringInnerRadius * scale, Path.Direction.CW);
        p.setStyle(Paint.Style.STROKE);
        p.setStrokeWidth(ringStrokeWidth * scale);
        p.setColor(Color.DKGRAY);

        p.setMaskFilter(blurFilter);
        canvas.drawPath(path, p);

        p.setColor(Color.GRAY);
        p.setMaskFilter(null);
        canvas.drawPath(path, p);

        // Inner fill
        p.setStyle(Paint.Style.FILL);
        p.setStrokeWidth(ringStrokeWidth * scale);
        p.setColor(pickedColor);
        // EVEN_ODD leaves the inner circle empty, so pickedColor fills only the band between
        // ringInnerRadius and ringOuterRadius, e.g. 50 to 70 pixels at scale 1.
        path.setFillType(Path.FillType.EVEN_ODD);
        canvas.drawPath(path, p);

    }

    public void recenter() {
        try {
            // moveCenter subtracts centerOffset*scale again, so the crosshair keeps its place. The
            // call only resamples pickedColor and refreshes the repaint rect before drawing.
            moveCenter(centerX, centerY + (centerOffset) * scale);
            drawToSurface();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Overlay drawn in view coordinates: a translucent bar whose slider triangle marks zoomLevel,
     * and a one-sixth-size copy of the whole painting in the top right corner, where a translucent
     * red rect marks the area on screen.
     */
    protected void drawLoupe(Canvas canvas) {
        setInfoBarLayout(scale);

        // RECTANGLE
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setARGB(120, 0, 0, 0);

        canvas.save();
        canvas.translate(infoX, infoMargin);
        canvas.drawRoundRect(new RectF(0, 0, infoBarWidth, infoBarHeight), 5, 5, paint);
        canvas.restore();

        // SLIDER background
        paint.setARGB(220, 250, 250, 250);
        canvas.save();
        canvas.translate(infoX, infoMargin);
        canvas.translate(sliderInset, sliderY);
        canvas.drawRoundRect(new RectF(0, 0, sliderEnd - sliderInset, sliderH), sliderH / 3,
                sliderH / 3, paint);

        // Slider triangle
        Path path = new Path();
        path.moveTo(0, 0);
        path.lineTo(-arrowSize / 2, arrowSize);
        path.lineTo((arrowSize / 2), arrowSize);
        path.close();

        // The triangle moves along the slider by (zoomLevel - minZoom)/(maxZoom - minZoom) of
        // sliderWidth. For example, zoomLevel 40 gives 30/60, the slider's midpoint, and the
        // triangle hangs just below the slider by sliderH.
        canvas.translate(1.0f * (zoomLevel - minZoom) / (maxZoom - minZoom) * sliderWidth,
                sliderH);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawPath(path, paint);

        canvas.restore();

        // PREVIEW
        canvas.save();
        int w = getWidth();
        int h = getHeight();
        canvas.translate(previewX, previewY);
        canvas.scale(previewScale, previewScale);
        paint.setARGB(120, 80, 80, 80);
        // Draw an outer rect
        canvas.drawRect(-40, -40, w + 40, h + 40, paint);
        paint.setARGB(180, 200, 200, 200);
        canvas.drawRect(0, 0, w, h, paint);

        canvas.save();
        canvas.concat(painting.transform);
        canvas.drawBitmap(painting.getBitmap(), 0, 0, null);
        painting.drawOverlay(canvas);
        // DRAW rect that represents visible area
        RectF r = new RectF();
        // The visible rect is in bitmap coordinates and is drawn inside painting.transform, so it
        // lines up with the preview bitmap.
        getVisibleRect(r);
        paint.setARGB(180, 255, 100, 100);
        canvas.drawRect(r, paint);

        canvas.restore();
        canvas.restore();

    }

    /**
     * Maps the view's full rect back through the inverse of paintMatrix, giving the part of the
     * painting now on screen. For example, if paintMatrix is a pure 2x scale, a 480 by 800 view
     * maps to 0,0 to 240,400.
     */
    protected void getVisibleRect(RectF r) {
        r.set(new RectF(0, 0, getWidth(), getHeight()));
        Matrix inverse = new Matrix();
        paintMatrix.invert(inverse);
        inverse.mapRect(r);
    }

    /**
     * Grows r in place by padding on each side. redraw uses 2 to cover pixels lost when the mapped
     * dirty rect is rounded.
     */
    private void expandRect(Rect r, int padding) {
        r.left -= padding;
        r.right += padding;
        r.top -= padding;
        r.bottom += padding;
    }

    /**
     * Maps the painting's bounds through m and returns true if any edge check finds a gap. The
     * shift for that gap is stored in offsets ([0] for x, [1] for y), and a later check on the
     * same axis overwrites an earlier one. For example, a mapped left edge at x 30 gives
     * offsets[0] = -30.
     */
    protected boolean clampTranslation(Matrix m, float[] offsets) {
        boolean needToClamp = false;
        paintingBounds.set(0, 0, painting.width, painting.height);
        m.mapRect(viewBounds, paintingBounds);

        if (viewBounds.left > 0) {
            offsets[0] = 0 - viewBounds.left;
            needToClamp = true;
        }
        if (viewBounds.right < getWidth()) {
            offsets[0] = getWidth() - viewBounds.right;
            needToClamp = true;
        }
        if (viewBounds.top > paintingBounds.top) {
            offsets[1] = -viewBounds.top + paintingBounds.top;
            needToClamp = true;
        }
        if (viewBounds.bottom < paintingBounds.bottom) {
            offsets[1] = -viewBounds.bottom + paintingBounds.bottom;
            needToClamp = true;
        }
        return needToClamp;
    }

    /**
     * Override point. Returning false makes onTouchEvent consume every touch without acting on it.
     */
    protected boolean shouldHandleTouch() {
        return true;
    }

    /**
     * Needs at least two pointers in event, since it reads pointer index 1.
     */
    protected void computeMidpoint(PointF outMidPoint, MotionEvent event) {
        float xsum = event.getX(0) + event.getX(1);
        float ysum = event.getY(0) + event.getY(1);
        outMidPoint.set(xsum / 2, ysum / 2);
    }

    /**
     * Returns true, leaving lastX and lastY alone, when neither axis moved more than
     * touchTolerance; otherwise it stores the new point. The reference point moves only on
     * accepted moves, so slow drags still add up. With tolerance 2, one-pixel steps are accepted
     * every third event.
     */
    protected boolean isSmallMove(float x, float y) {
        float dx = Math.abs(x - lastX);
        float dy = Math.abs(y - lastY);
        if (dx > touchTolerance || dy > touchTolerance) {
            lastX = x;
            lastY = y;
            return false;
        }
        return true;
    }

    /**
     * Every path returns true, so this view keeps receiving the rest of each gesture.
     */
    public boolean handleTouch(MotionEvent event){
        int action = event.getAction() & MotionEvent.ACTION_MASK;

        // While a movie plays, a touch down only toggles playback and nothing else happens.
        if (host.isMovieMode()) {
            if (action == MotionEvent.ACTION_DOWN) {
                host.onPlayToggle();
            }
            // Not process if it's still playing
            return true;
        }

        // Consume event if we are saving
        if (host.isSaving()) {
            return true;
        }

        // View coordinates of the first pointer are its raw screen position minus the view's
        // screen location. For example, raw 300,500 with the view at 0,75 gives 300,425.
        int rawX = (int) event.getRawX();
        int rawY = (int) event.getRawY();

        getLocationOnScreen(screenLocation);
        int viewX = rawX - screenLocation[0];
        int viewY = rawY - screenLocation[1];

        Rect dirty;
        switch (host.mode) {
            case 1: // draw
                // Save last touched point before map the point to bitmap
                touchPoint[0] = viewX;
                touchPoint[1] = viewY;
                // Converts the view point in place to bitmap coordinates through inverseMatrix.
                mapTouchPoints(touchPoint);
                int x = (int) touchPoint[0];
                int y = (int) touchPoint[1];

                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN:
                        lastTouchTime = System.currentTimeMillis();
                        logEvent("touch", "DRAW, single touch down");
                        lastX = x;
                        lastY = y;
                        // The painting returns its dirty area in bitmap coordinates; redraw maps
                        // it to the screen.
                        dirty = painting.touchDown(lastX, lastY);
                        
                        host.onStrokeStart();
                        event.getPointerId(0);
                        if (!dirty.isEmpty())
                            redraw(dirty, false);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Moves within touchTolerance are dropped, so the stroke gets no point for
                        // them.
                        if (isSmallMove(x, y)) {
                            break;
                        }
                        dirty = painting.touchMove(x, y);
                        redraw(dirty, false);
                        break;
                    case MotionEvent.ACTION_UP:
                        logEvent("touch", "DRAW, single touch up");
                        dirty = painting.touchUp(x, y);
                        redraw(dirty, false);
                        break;
                    case MotionEvent.ACTION_POINTER_DOWN:
                        logEvent("touch", "DRAW->ZOOM, multi touch down");
                        // With brush style 32, a second finger is ignored and the view stays in
                        // draw mode.
                        if (host.defaultBrushStyle == 32) {
                            return true;
                        }

                        // check delay to drag and zoom
                        if (System.currentTimeMillis() - lastTouchTime > 1000) {
                            return true;
                        }

                        if (!host.settings.isZoomEnabled()) {
                            break;
                        }
                        // The full repaint without background runs while mode is still 1, so no
                        // loupe is drawn. The two fingers' span and midpoint then become the
                        // pinch's starting values.
                        redraw(null, true);
                        host.mode = 3;
                        startSpan = getSpan(event);
                        computeMidpoint(midPoint, event);
                        pivotX = midPoint.x;
                        pivotY = midPoint.y;
                        zoomBase = zoomLevel;
                        host.onZoomStart();
                        break;
                }
                break;
            case 3: // zoom
            case 4: // drag
            case 5:
                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN:
                        logEvent("touch", "ZOOM_DRAG, single touch down");
                        host.mode = 4;
                        lastX = viewX;
                        lastY = viewY;
                        event.getPointerId(0);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (host.mode == 4) {
                            logEvent("touch", "ZOOM_DRAG, drag move");
                            if (zoomLevel == 1.0f) {
                                break;
                            }
                            // Post-translating applies the finger's movement in view space, so the
                            // painting follows the finger.
                            panX = viewX - lastX;
                            panY = viewY - lastY;

                            tempMatrix.set(paintMatrix);
                            tempMatrix.postTranslate(panX, panY);
                            paintMatrix.postTranslate(panX, panY);
                            // At base zoom the matrix snaps back to defaultMatrix, so the painting
                            // cannot be dragged away from its default position at level 10.
                            if (zoomLevel == 10) {
                                syncMatrices();
                            }
                            paintMatrix.invert(inverseMatrix);
                            lastX = viewX;
                            lastY = viewY;
                            redraw(null, false);
                            break;
                        }

                        if (host.mode != 3)
                            break;

                        logEvent("touch", "ZOOM_DRAG, zoom move");
                        float dx,
                        dy;
                        float span;
                        try {
                            // Process zoom
                            dx = event.getX(0) - event.getX(1);
                            dy = event.getY(0) - event.getY(1);
                            span = (float) Math.sqrt((double) (dx * dx) + dy * dy);
                            computeMidpoint(zoomCenter, event);

                            // Calculate zoom
                            int zoomDelta = (int) (Math.max(
                                    -50.0f * scale,
                                    Math.min(50.0f * scale, span
                                            - startSpan)) / 10 / scale);
                            // A step too small to change the level adds up with the next ones.
                            if (zoomDelta != 0) {
                                startSpan = span;
                            }
                            zoomLevel = zoomBase + zoomDelta;
                        } catch (IllegalArgumentException e) {
                            // event.getX() may throw here, keep the current zoom
                            zoomLevel = zoomBase;
                        }

                        // Clamping happens before the scale is applied, so the matrix never goes
                        // past 1x to 7x of the default.
                        if (zoomLevel > maxZoom) {
                            zoomLevel = maxZoom;
                        }
                        if (zoomLevel < minZoom) {
                            zoomLevel = minZoom;
                        }

                        // Scaling by new level over previous level keeps the total at
                        // zoomLevel/10. For example, going from 20 to 25 post-scales by 1.25 about
                        // the pinch pivot.
                        tempMatrix.set(paintMatrix);
                        tempMatrix.postScale(zoomLevel * 1.0f / zoomBase, zoomLevel * 1.0f
                                / zoomBase, pivotX, pivotY);
                        paintMatrix.set(tempMatrix);
                        // Returning to level 10 also drops any pan, because the matrix is replaced
                        // by defaultMatrix.
                        if (zoomLevel == 10) {
                            syncMatrices();
                        }
                        paintMatrix.invert(inverseMatrix);
                        redraw(null, false);

                        // The next step's ratio starts from this level.
                        zoomBase = zoomLevel;

                        // Process move
                        lastX = viewX;
                        lastY = viewY;
                        break;
                    case MotionEvent.ACTION_UP:
                        logEvent("touch", "ZOOM_DRAG, single touch up");
                        break;
                    // Lifting a finger turns the pinch into a drag. If pointer 0 lifts, the drag
                    // continues from the remaining finger, found by adding its offset from pointer
                    // 0 to pointer 0's raw position. If another finger lifts, lastX and lastY keep
                    // the values set by the last move.
                    case MotionEvent.ACTION_POINTER_UP:
                        logEvent("touch", "ZOOM_DRAG, multi touch up");
                        host.mode = 4;
                        if (event.getActionIndex() == 0) {
                            // Screen position of the finger left down, from the first finger's.
                            viewX = rawX + (int) (event.getX(1) - event.getX(0));
                            viewY = rawY + (int) (event.getY(1) - event.getY(0));
                            getLocationOnScreen(screenLocation);
                            viewX = viewX - screenLocation[0];
                            viewY = viewY - screenLocation[1];
                            lastX = viewX;
                            lastY = viewY;
                            break;
                        }
                        return true;
                    // A new second finger restarts the pinch from the current level and the new
                    // midpoint.
                    case MotionEvent.ACTION_POINTER_DOWN:
                        logEvent("touch", "ZOOM_DRAG, multi touch down");
                        host.mode = 3;
                        startSpan = getSpan(event);
                        computeMidpoint(midPoint, event);
                        pivotX = midPoint.x;
                        pivotY = midPoint.y;
                        zoomBase = zoomLevel;
                        return true;
                }
                break;
            case 6: // eye dropper
                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN:
                        logEvent("touch", "EYE DROPPER, single touch down");
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Only the area around the old and new crosshair is repainted on each
                        // move.
                        moveCenter(viewX, viewY);
                        drawToSurface();
                        break;
                    case MotionEvent.ACTION_UP:
                        // Reports the color last sampled by moveCenter, then posts message 254 to
                        // handler after 250 ms.
                        host.showEyeDropper(false);
                        host.onColorPicked(pickedColor);
                        handler.sendEmptyMessageDelayed(254, 250);
                        break;
                }
                break;
        }
        return true;
    }

    /**
     * With a dirty rect in bitmap coordinates, only its mapped screen area is locked and rendered.
     * With null, the whole surface is redrawn. noBackground renders the painting without its
     * background. Nothing is drawn if there is no bitmap or the dirty rect is empty.
     */
    public void redraw(Rect dirty, boolean noBackground) {
        synchronized (holder) {
            Bitmap bitmap = null;
            try {
                bitmap = painting.getBitmap();
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
            if (bitmap == null)
                return;
            // check there is change
            if (dirty != null) {
                if (dirty.isEmpty()) {
                    return;
                }
            }
            Canvas canvas = null;
            try {
                if (dirty != null) {
                    // Have to clip here based on matrix
                    if (paintMatrix.isIdentity()) {
                        // Use dirty rect directly
                        dirtyRect.set(dirty);
                    } else {
                        dirtyRectF.set(dirty);
                        paintMatrix.mapRect(this.dirtyRectF);
                        // Mapped bounds are truncated, with one pixel trimmed from left and top,
                        // then grown by 2 on each side. For example, a mapped left of 10.7 becomes
                        // 11 and then 9.
                        dirtyRect.left = (int) dirtyRectF.left + 1;
                        dirtyRect.right = (int) dirtyRectF.right;
                        dirtyRect.top = (int) dirtyRectF.top + 1;
                        dirtyRect.bottom = (int) dirtyRectF.bottom;
                        // Increase a little bit dirty region
                        expandRect(dirtyRect, 2);
                    }
                    canvas = holder.lockCanvas(dirtyRect);
                    canvas.save();
                    canvas.clipRect(dirtyRect);
                    canvas.setMatrix(paintMatrix);
                    if (!noBackground) {
                        painting.render(canvas, dirty, false);
                    } else {
                        painting.renderNoBackground(canvas);
                    }
                    canvas.restore();
                } else {
                    canvas = holder.lockCanvas();
                    canvas.save();
                    // The surface is cleared to black when the sizes differ or clampTranslation
                    // reports a gap. Because of short-circuiting, clampTranslation runs only when
                    // both sizes match.
                    if ((painting.width != getWidth()) ||
                            (painting.height != getHeight()) ||
                            (clampTranslation(paintMatrix, offsets))) {
                        canvas.drawARGB(255, 0, 0, 0);
                    }
                    canvas.setMatrix(paintMatrix);
                    if (!noBackground) {
                        painting.render(canvas, null, false);
                    } else {
                        painting.renderNoBackground(canvas);
                    }
                    canvas.restore();
                }
                // The loupe is drawn after restore, in view coordinates, on top of the painting.
                if (host.mode == 4 ||
                        host.mode == 3) {
                    drawLoupe(canvas);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } catch (Error error) {
                error.printStackTrace();
            } finally {
                if (canvas != null)
                    try {
                        holder.unlockCanvasAndPost(canvas);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
            }
        }
    }

    /**
     * Returns to base zoom and the default transform without redrawing.
     */
    public void reset() {
        zoomLevel = 10;
        panX = 0;
        panY = 0;
        syncMatrices();
    }

    /**
     * Puts paintMatrix back to defaultMatrix and recomputes its inverse, so touches map correctly
     * at once.
     */
    protected void syncMatrices() {
        paintMatrix.set(defaultMatrix);
        paintMatrix.invert(inverseMatrix);
    }

    /**
     * Converts view coordinates in place to bitmap coordinates.
     */
    protected void mapTouchPoints(float[] touchPoint) {
        inverseMatrix.mapPoints(touchPoint);
    }

    /**
     * crosshairBox is the box round the crosshair's ring, padded by padding. crosshairRepaintRect
     * joins it with previousCrosshairBox, and previousCrosshairBox then keeps the new box for the
     * next call. With ringOuterRadius 70, padding 5 and scale 2, crosshairBox extends 150 pixels
     * from the center on each side.
     */
    protected void moveCenter(float x, float y) {
        centerX = (int) x;
        centerY = (int) (y - centerOffset * scale);
        crosshairBox.left = (int) (centerX - (ringOuterRadius + padding) * scale);
        crosshairBox.right = (int) (centerX + (ringOuterRadius + padding) * scale);
        crosshairBox.top = (int) (centerY - (ringOuterRadius + padding) * scale);
        crosshairBox.bottom = (int) (centerY + (ringOuterRadius + padding) * scale);
        crosshairRepaintRect.set(crosshairBox);
        crosshairRepaintRect.union(previousCrosshairBox);
        previousCrosshairBox.set(crosshairBox);
        // Crosshair
        touchPoint[0] = centerX;
        touchPoint[1] = centerY;
        inverseMatrix.mapPoints(touchPoint);
        // The color is sampled under the crosshair center, not under the finger, after mapping
        // that point into bitmap coordinates.
        pickedColor = painting.getPixel((int) touchPoint[0], (int) touchPoint[1]);
    }

    /**
     * Distance between the first two pointers; for example, offsets of 3 and 4 give 5.
     */
    protected float getSpan(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt((double) x * x + (double) y * y);
    }

    /**
     * Painting read by every redraw and touch. Until it is set, those calls throw inside their try
     * blocks and the exception is printed.
     */
    public void setPainting(final PaintEngine painting) {
        this.painting = painting;
    }

    /**
     * The context must be a PaintorActivity; the cast throws otherwise.
     */
    public PaintView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        this.holder = this.getHolder();
        this.holder.addCallback(this);
        this.context = context;
        this.host = (PaintorActivity) context;
        this.setFocusable(true);
    }

    /**
     * Draws through the same full redraw used for surface callbacks.
     */
    @Override
    public void onDraw(final Canvas canvas) {
        redraw(null, false);
    }

    /**
     * Size changes are handled by surfaceChanged, which redraws.
     */
    @Override
    protected void onSizeChanged(final int w, final int h, final int oldw, final int oldh) {
    }

    /**
     * Exceptions and Errors from touch handling are printed, and the event still counts as
     * consumed.
     */
    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        try {
            if (shouldHandleTouch()) {
                return handleTouch(event);
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * For example, width 480 and scale 1.5 give margin 30, infoBarEnd 320 - 15 = 305, bar width
     * 275, and a slider from 15 to 260 that is 245 wide. previewX is 400 - 8.33 = 391.67.
     */
    protected void setInfoBarLayout(float scale) {
        float margin = 20 * scale;
        infoX = infoMargin = margin;
        // The width is multiplied and divided as an int, so it truncates; a width of 481 also
        // gives 320.
        infoBarEnd = getWidth() * 2 / 3 - 10 * scale;
        infoOffsetX = 0;
        infoOffsetY = 0;
        infoBarWidth = infoBarEnd - infoX;
        float barHeight = 30 * scale;
        infoBarHeight = barHeight;
        infoRowHeight = barHeight;
        float inset = 10 * scale;
        sliderInset = inset;
        sliderEnd = infoBarWidth - inset;
        sliderY = barHeight / 3;
        sliderH = 6 * scale;
        sliderWidth = sliderEnd - sliderInset;
        arrowSize = inset;
        previewScale = 0.16666667f;
        previewX = getWidth() * (1 - previewScale) - previewScale * 50;
        previewY = margin;
    }

    /**
     * Makes matrix both the base and the current transform, dropping any pan or zoom in
     * paintMatrix; zoomLevel is not changed here.
     */
    public void setPaintingDefaultScaleMatrix(Matrix matrix) {
        this.defaultMatrix.set(matrix);
        paintMatrix.set(matrix);
        paintMatrix.invert(this.inverseMatrix);
    }

    /**
     * touchTolerance is static, so the new value applies to every PaintView.
     */
    public void setTouchTolerance(final float toleranceVal) {
        PaintView.touchTolerance = toleranceVal;
    }

    @Override
    public void surfaceChanged(final SurfaceHolder arg0, final int arg1, final int arg2,
            final int arg3) {
        Log.i(logTag, "On surfaceChanged");
        redraw(null, false);
    }

    @Override
    public void surfaceCreated(final SurfaceHolder arg0) {
        Log.i(logTag, "On surfaceCreated");
        // The crosshair starts at the view center before the first full redraw.
        centerX = getWidth() / 2;
        centerY = getHeight() / 2;
        redraw(null, false);
    }

    @Override
    public void surfaceDestroyed(final SurfaceHolder arg0) {
        try {
            // Exceptions from the host are printed so surface teardown continues.
            host.onSurfaceDestroyed();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Crosshair sizes in unscaled pixels; each is multiplied by scale when drawn.
     */
    int strokeWidth = 3;
    int crosshairSize = 10;
    int shadowColor = Color.BLACK;
    int padding = 5;
    /**
     * With padding, this sets the half-size of crosshairBox: (70 + 5) * scale.
     */
    int ringOuterRadius = 70;
    int ringInnerRadius = 50;
    int ringStrokeWidth = 2;

    {
        // Runs with the field initializers on construction. The blur radius of 3 softens the
        // shadow strokes.
        blurFilter = new BlurMaskFilter(3, BlurMaskFilter.Blur.NORMAL);
    }
}
