/*
 * A raster painting engine that turns touch strokes into bitmap layers, keeps a bounded undo and
 * redo history, and can replay every recorded stroke onto a SurfaceHolder on a background thread.
 * Touch input runs touchDown, then touchMove, then touchUp: each segment goes into overlayBitmap,
 * or straight into the target for brush type 112, and touchUp merges the overlay into baseBitmap
 * and pushes a HistoryStep. render paints the background, then the base or composite bitmap, and,
 * when showOverlay is set, the overlay composed through strokeBitmap. resize must run before any
 * drawing because it creates bounds and all five bitmaps, and recycle frees them and leaves the
 * engine unusable. The volatile renderState is shared between the start, pause and stop calls and
 * the running RenderTask.
 */
package paint;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.SurfaceHolder;
import android.widget.Toast;

import bitmap.BitmapPool;
import app.brush.Brush;
import brush.BrushListener;
import app.ralvevex.ImageManager;
import app.pattern.PatternManager;
import app.photo.ColorPicker;
import stroke.Layer;
import stroke.Point;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Random;
import java.util.Stack;

public class PaintEngine implements Serializable {

	/**
	 * Replays every stored stroke from scratch into compositeBitmap and shows it on the surface in
	 * batches, reporting progress through handler. Each stroke is rebuilt with a fresh Brush and a
	 * new copy Layer, so the original layers' points are only read.
	 */
	public class RenderTask implements Runnable {

		private SurfaceHolder holder;
		private Canvas canvas;

		public RenderTask(SurfaceHolder holder) {
			this.holder = holder;
		}

		@Override
		public void run() {

			try {
				// One Message is obtained and reused for every progress report, with what 238 and
				// the percentage in arg1. dispatchMessage calls the handler synchronously on this
				// render thread.
				Message progressMessage = Message.obtain();

				try {
					progressMessage.what = 238;
					progressMessage.arg1 = 0;
					handler.dispatchMessage(progressMessage);
				} catch (Exception e) {
					e.printStackTrace();
				}

				Rect rect = new Rect();
				Rect screenRect = new Rect();
				Rect lockRect = new Rect();
				// Replay starts from an empty state: the composite and overlay are cleared and the
				// composite gets only the background.
				dirty = true;
				int segmentsSinceRefresh = 0;
				dirtyRect.set(0, 0, width, height);

				clearRect(compositeCanvas, bounds);
				clearRect(overlayCanvas, bounds);
				drawBackground(compositeCanvas);

				// This first full-surface frame is a black fill plus render under transform, so
				// the background shows before any stroke is replayed.
				canvas = holder.lockCanvas(null);

				if (canvas != null) {
					try {
						canvas.drawARGB(255, 0, 0, 0);
						canvas.setMatrix(transform);

						render(canvas, bounds, true);
					} catch (Exception e) {
						e.printStackTrace();
					}
					holder.unlockCanvasAndPost(canvas);
				}

				int sz = strokes.size();

				// With no strokes there is nothing to replay, and the finally block still marks
				// the state stopped and sends 255.
				if (sz == 0) {
					return;
				}

				// clone collects the copies made so far and is handed to every brush as
				// brush.strokes, so during replay a brush sees only the already replayed strokes
				// and never the full strokes list.
				ArrayList clone = new ArrayList();

				// Point 0 of every stroke is read below, so by the time the percentage is computed
				// total is at least 1 and the division cannot divide by zero.
				int total = countPoints();

				int drawnPoints = 0;

				for (int i = 0; i < sz; i++) {

					Layer original = (Layer) strokes.get(i);
					Layer copy = new Layer();

					clone.add(copy);

					Brush brush = Brush.createBrush(original.getBrushType(),
							hook);
					brush.setColorSource(brushLoader);
					if (hook != null) {
						hook.onBrushCreated(brush);
					}

					copy.setBrush(brush);
					brush.setSizeFactor(density);
					brush.strokes = clone;
					brush.setSymmetry(original.snapshot.style, width, height);

					// The first point only seeds the copy, with the replay flag true, after
					// onReset. Drawing starts at k = 1.
					Point pt = original.points.get(0);
					original.snapshot.attach(brush);
					brush.setCurveStepper(curveStepper);
					brush.onReset();
					copy.addPoint(pt, true);

					applyBrushState(brush);

					for (int k = 1; k < original.points.size(); k++) {

						pt = original.points.get(k);
						brush.setParamValues(pt.extra);
						// Every point except the last is drawn as a curve. The last is drawn as a
						// straight line that closes the stroke.
						boolean curved = k < original.points.size() - 1;

						Rect segment;
						if (curved) {
							// Within a batch the new point goes through stroke.drawPoint. Before
							// the path has started, or once segmentsSinceRefresh reaches
							// refreshInterval, the full curve is drawn instead.
							if (brush.pathStarted
									&& segmentsSinceRefresh < refreshInterval)
								segment = drawSegmentFast(compositeCanvas, copy,
										brush, pt, true, true);
							else
								segment = drawSegment(compositeCanvas, copy,
										brush, pt, true, true);
						} else {
							// At the stroke's last point the overlay is merged into the composite
							// with the brush alpha, and the overlay area is cleared so the next
							// stroke starts on an empty overlay.
							segment = drawSegment(compositeCanvas, copy, brush, pt,
									true, false);
							drawOverlay(compositeCanvas, copy);
							clearRect(overlayCanvas, copy.dirtyRect);
						}

						// Each segment is clipped to bounds and unioned into screenRect, which
						// collects the area to repaint for the current batch.
						rect.set(segment);
						rect.intersect(bounds);
						screenRect.union(rect);
						segmentsSinceRefresh++;

						// segmentsSinceRefresh counts segments since the last screen update. The
						// screen is locked only once more than refreshInterval segments have piled
						// up or a stroke ends, e.g. every 3 segments at the default interval of 2.
						if (segmentsSinceRefresh > refreshInterval
								|| k == original.points.size() - 1) {

							screenRect.intersect(bounds);

							// lockRect is the lock area mapped into screen space through transform.
							// screenRect stays in bitmap space and gets its 3-pixel margin only
							// for the redraw.
							mapRect(screenRect, lockRect);
							inflate(screenRect, 3);
							// Locking only lockRect keeps the surface update to the mapped batch
							// area, not the whole screen.
							canvas = holder.lockCanvas(lockRect);

							if (canvas != null) {
								try {
									canvas.save();
									canvas.setMatrix(transform);
									// Passing the inflated screenRect makes composeOverlay rebuild
									// strokeBitmap only inside that area.
									render(canvas, screenRect, true);
									canvas.restore();
								} catch (Exception e) {
									e.printStackTrace();
								} finally {

									holder.unlockCanvasAndPost(canvas);

								}

							}

							// Both rects are emptied so the next batch collects its own area from
							// scratch.
							screenRect.setEmpty();
							lockRect.setEmpty();
							drawnPoints += segmentsSinceRefresh;

							// total counts every point, but drawnPoints grows only by drawn
							// segments, which skip each stroke's first point. Two 5-point strokes
							// give at most 8 of 10, i.e. 80%; the explicit 100 after the loop
							// closes that gap.
							int progress = drawnPoints * 100 / total;

							progressMessage.what = 238;
							progressMessage.arg1 = progress;

							handler.dispatchMessage(progressMessage);

							try {
								// The 20 ms pause after each batch spaces out the screen updates,
								// so the replay can be watched.
								Thread.sleep(20);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}

							segmentsSinceRefresh = 0;
						}

						// This runs for both branches above at the stroke's end. resetBrushState
						// turns showOverlay off and sets alpha back to 255 before the next
						// stroke's applyBrushState.
						if (k == original.points.size() - 1) {
							drawOverlay(compositeCanvas, copy);
							clearRect(overlayCanvas, copy.dirtyRect);
							resetBrushState();
							copy.release();
						}

						// renderState is checked after every segment. At 1 replay goes on, at 4
						// the base layer is shown and the task returns, and at 2 the thread sleeps
						// 50 ms and checks again until the state changes.
						while (true) {
							int state = renderState;
							if (state == 1) {
								break;
							}
							if (state == 4) {
								// stopped: show the finished base layer and quit
								canvas = holder.lockCanvas(null);
								// The final frame uses render with useComposite false, so the
								// surface shows baseBitmap and not the partly replayed composite.
								showOverlay = false;
								clearRect(overlayCanvas, bounds);
								if (canvas != null) {
									try {
										canvas.setMatrix(transform);
										render(canvas, bounds, false);
									} catch (Exception e) {
										e.printStackTrace();
									} finally {
										holder.unlockCanvasAndPost(canvas);
									}
								}
								return;
							}
							if (state == 2) {
								try {
									Thread.sleep(50);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}
						}

					}
				}

				progressMessage.what = 238;
				progressMessage.arg1 = 100;

				handler.dispatchMessage(progressMessage);

			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// finally runs on completion, on the early returns and after exceptions, so
				// renderState always ends at 4 and handler always receives 255.
				renderState = 4;

				handler.sendEmptyMessage(255);
			}
		}

	}

	/**
	 * One undo entry. bounds is the stroke's dirty area clipped to the canvas, snapshot is the
	 * baseline bitmap, and strokes lists every stroke from that baseline up to and including this
	 * one.
	 */
	protected class HistoryStep {
		public ArrayList strokes;
		public Layer stroke;
		public Bitmap snapshot;
		public Rect bounds;
		public int index;
		public Bitmap backup;

		/**
		 * Each step owns its own strokes list, so clearing it leaves other steps alone. The
		 * bitmaps are only dereferenced and not recycled, because snapshot refers to the shared
		 * snapshotBitmap.
		 */
		public void release() {
			strokes.clear();
			backup = null;
			snapshot = null;
			strokes = null;
			stroke = null;
		}
	}

	/**
	 * Starting value of historyLimit, the number of steps kept before trimHistory folds the oldest
	 * into the snapshot.
	 */
	protected final int initialLimit = 5;

	protected String tag = "Painting";

	protected boolean renderStopped;

	/**
	 * Raw list of Layer holding every committed stroke, including ones already folded into the
	 * snapshot, plus the in-progress one between touchDown and touchUp. It is null after recycle.
	 */
	protected ArrayList strokes = new ArrayList();

	/**
	 * -1 when there are no strokes. addStroke, touchUp and redo raise it, and undo lowers it.
	 */
	protected int strokeIndex = -1;
	protected Bitmap background = null;
	public Rect bounds;


	protected Thread renderThread;

	protected boolean dirty;

	protected float screenWidth;
	protected float screenHeight;

	protected Context context;

	protected PorterDuffXfermode overXfer = new PorterDuffXfermode(
			PorterDuff.Mode.SRC_OVER);

	protected PorterDuffXfermode srcXfer = new PorterDuffXfermode(
			PorterDuff.Mode.SRC);
	protected PorterDuffXfermode clearXfer = new PorterDuffXfermode(
			PorterDuff.Mode.CLEAR);

	protected Paint paint = new Paint();

	protected Bitmap strokeBitmap = null;
	protected Canvas strokeCanvas = null;
	protected Bitmap compositeBitmap = null;
	protected Canvas compositeCanvas = null;
	/**
	 * Baseline that undo and redo restore from. trimHistory draws the oldest history stroke into
	 * it, and copyToSnapshot overwrites it with the base layer.
	 */
	protected Bitmap snapshotBitmap = null;
	protected Canvas snapshotCanvas = null;


	/**
	 * Shared rect returned by touchDown and by the error paths of the segment methods. Callers get
	 * this same instance, and a later call overwrites it.
	 */
	protected Rect dirtyRect = new Rect();

	public ImageManager imageManager;

	public Brush brush;
	protected Layer stroke;
	public boolean pristine = true;
	public int brushType = 133;

	protected BrushListener hook = null;

	// 1 = rendering, 2 = paused, 4 = stopped
	public volatile int renderState = 4;
	/**
	 * Falls by one for each undo on empty history, and the toast shows only at -1. Three empty
	 * undos in a row give -1 with a toast, then -2 and -3 silently, until a push or an undo resets
	 * it to 0.
	 */
	protected int emptyUndoCount = 0;
	protected int emptyRedoCount = 0;

	public Matrix transform = new Matrix();

	Random random = new Random();


	/**
	 * brushType starts at 16, so touches draw nothing until setBrushType is called. density stays
	 * 1.0 when context is null and otherwise comes from the display metrics.
	 */
	public PaintEngine(Context context) {

		// type 16 means no brush selected
		brushType = 16;
		backgroundColor = Color.BLACK;

		brightPalette = new ColorPicker(32, ColorPicker.ColorMode.BRIGHT_COLOR);
		darkPalette = new ColorPicker(32, ColorPicker.ColorMode.DARK_COLOR);
		curveStepper = new BitmapPool();

		this.context = context;

		brushLoader = new PatternManager(this.context);
		if (this.context != null) {
			DisplayMetrics metrics = this.context.getResources()
					.getDisplayMetrics();
			density = metrics.density;
		}

	}

	/**
	 * strokes is null after recycle.
	 */
	public boolean isEmpty() {
		return strokes == null || strokes.size() == 0;
	}

	public boolean isPristine() {

		return pristine;
	}

	public boolean hasBackground() {
		return hasBackground;
	}

	public ArrayList<Layer> getStrokes() {
		return strokes;
	}

	/**
	 * Paints r with the CLEAR mode, which makes those pixels fully transparent whatever the paint
	 * colour. A null canvas or rect, for example before resize or after recycle, raises an NPE
	 * that is swallowed, so the call does nothing.
	 */
	protected void clearRect(Canvas c, Rect r) {

		try {

			erasePaint.setColor(0xFFFFFF);
			erasePaint.setStyle(Paint.Style.FILL);
			erasePaint.setXfermode(clearXfer);
			tmpRectF.set(r);
			erasePath.reset();
			erasePath.addRect(tmpRectF, Path.Direction.CW);
			c.drawPath(erasePath, erasePaint);

		} catch (NullPointerException e) {

		}
	}

	/**
	 * alpha is used by composeOverlay when the overlay is shown on screen. A locked brush previews
	 * at its own alpha, which matches drawOverlay's alpha when the stroke is merged.
	 */
	protected void applyBrushState(Brush brush) {
		int type = brush.type;

		// Types 112 and 144 make render show the bitmap alone, without composing the overlay
		// through strokeBitmap.
		if (type == 112 || type == 144) {
			showOverlay = false;

		} else {

			showOverlay = true;

		}

		alpha = brush.locked ? brush.alpha : 255;
	}

	public int getStrokeCount() {
		return strokes.size();
	}

	/**
	 * Each step's list extends the previous one. With steps [a] and [a,b], pushing c adds [a,b,c].
	 * Once the count exceeds historyLimit the oldest step is folded away. OutOfMemoryError,
	 * IllegalArgumentException and NullPointerException are swallowed, and the step may then be
	 * missing.
	 */
	protected void pushHistory(Layer stroke, int index) {
		try {
			HistoryStep step = new HistoryStep();
			step.index = index;
			step.stroke = stroke;

			step.bounds = new Rect(stroke.dirtyRect);
			step.bounds.intersect(bounds);
			// This stores a reference to the single snapshotBitmap, so every step shares the same
			// baseline bitmap.
			step.snapshot = snapshotBitmap;

			if (history.size() == 0) {
				step.strokes = new ArrayList();
				step.strokes.add(stroke);
			} else {
				HistoryStep last = (HistoryStep) history.get(history.size() - 1);
				ArrayList arr = new ArrayList();
				for (int i = 0; i < last.strokes.size(); i++) {
					arr.add(last.strokes.get(i));
				}
				arr.add(stroke);
				step.strokes = arr;
			}
			history.add(step);
			emptyUndoCount = 0;

			if (history.size() > historyLimit)
				trimHistory();
		} catch (OutOfMemoryError e) {
		} catch (IllegalArgumentException e) {
		} catch (NullPointerException e) {
		}
	}

	/**
	 * Merges the overlay onto c only inside stroke.dirtyRect, using SRC_OVER at the brush alpha
	 * when the brush is locked and full alpha otherwise.
	 */
	protected void drawOverlay(Canvas c, Layer stroke) {

		if (stroke.dirtyRect.isEmpty())
			return;

		Brush brush = stroke.getBrush();
		if (brush != null && brush.locked)
			paint.setAlpha(brush.alpha);
		else
			paint.setAlpha(0xFF);
		paint.setXfermode(overXfer);

		c.save();
		c.clipRect(stroke.dirtyRect);
		c.drawBitmap(overlayBitmap, 0, 0, paint);
		c.restore();
	}

	/**
	 * Returns to an empty painting. Base and snapshot are refilled with backgroundColor only when
	 * no background bitmap is set. Otherwise they stay transparent and drawBackground supplies the
	 * image at render time.
	 */
	public void clear() {

		try {

			clearRect(overlayCanvas, bounds);
			clearRect(baseCanvas, bounds);
			clearRect(snapshotCanvas, bounds);
			clearRect(strokeCanvas, bounds);

			strokes.clear();
			recentStrokes.clear();
			clearHistory();
			clearRedo();
			strokeIndex = -1;
			if (background == null) {
				backgroundPaint.setColor(backgroundColor);
				baseCanvas.drawRect(bounds, backgroundPaint);
				snapshotCanvas.drawRect(bounds, backgroundPaint);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Works like drawSegment but adds the point with stroke.drawPoint. RenderTask uses it within a
	 * refresh batch once the path has started.
	 */
	public Rect drawSegmentFast(Canvas canvas, Layer stroke, Brush brush,
			Point point, boolean replay, boolean curved) {

		if (brushType == 16) {
			return null;
		}

		// Every brush type except 112 draws into the overlay whatever canvas is passed. Type 112
		// draws into the given canvas directly.
		if (brush.type != 112) {
			canvas = overlayCanvas;
		}

		Rect rect;
		try {

			stroke.dirtyRect.intersect(bounds);

			// Once the path has started, the stroke's current overlay pixels are erased inside its
			// dirty area before the new draw.
			if (brush.pathStarted && !stroke.dirtyRect.isEmpty())
				clearRect(overlayCanvas, stroke.dirtyRect);

			rect = stroke.drawPoint(canvas, point);

			if (rect == null)
				return null;
			rect.intersect(bounds);

			return rect;
		} catch (NullPointerException e) {
			e.printStackTrace();
			dirtyRect.setEmpty();
			return dirtyRect;
		}
	}

	protected void onChanged() {

	}

	public void setBrushAlpha(int value) {
		this.brushAlpha = value;
	}


	public void setBrushColor(int value) {

		this.brushColor = value;

	}

	public void setBrushSpacing(int value) {

		this.brushSpacing = value;

	}



	public void setBrushSize(float value) {
		brushSize = value;
	}

	public void setBrushType(int type) {
		this.brushType = type;
	}

	/**
	 * Maps a bitmap-space rect into screen space through transform. RectF.round rounds each edge
	 * to the nearest integer.
	 */
	protected void mapRect(Rect src, Rect dst) {
		RectF f = new RectF(src);
		transform.mapRect(f);
		f.round(dst);
	}

	/**
	 * Creates all five bitmaps as transparent ARGB_8888 at the new size, recycling any old ones.
	 * Earlier pixels are lost and strokes are not replayed. On OutOfMemoryError or any other
	 * exception it returns false, and some bitmaps may already have been replaced.
	 */
	public boolean resize(int width, int height) {
		try {
			this.width = width;
			this.height = height;

			this.bounds = new Rect(0, 0, width, height);
			dirtyRect.set(bounds);

			if (baseBitmap != null) {
				baseBitmap.recycle();
				baseBitmap = null;
			}

			baseBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			baseCanvas = new Canvas(baseBitmap);
			clearRect(baseCanvas, bounds);

			if (overlayBitmap != null) {
				overlayBitmap.recycle();
				overlayBitmap = null;
			}
			overlayBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

			overlayCanvas = new Canvas(overlayBitmap);
			clearRect(overlayCanvas, bounds);

			if (strokeBitmap != null) {
				strokeBitmap.recycle();
				strokeBitmap = null;
			}

			strokeBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

			strokeCanvas = new Canvas(strokeBitmap);
			clearRect(strokeCanvas, bounds);

			if (compositeBitmap != null) {
				compositeBitmap.recycle();
				compositeBitmap = null;
			}
			compositeBitmap = Bitmap
					.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			compositeCanvas = new Canvas(compositeBitmap);
			clearRect(compositeCanvas, bounds);

			if (snapshotBitmap != null) {
				snapshotBitmap.recycle();
				snapshotBitmap = null;
			}
			snapshotBitmap = Bitmap.createBitmap(width, height,
					Bitmap.Config.ARGB_8888);
			snapshotCanvas = new Canvas(snapshotBitmap);
			clearRect(snapshotCanvas, bounds);

			return true;
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Setting 4 makes RenderTask's state loop show the base layer and return. join is retried
	 * after each interrupt, so this returns only once the thread has ended.
	 */
	public void stopRendering() {

		if (renderState == 4)
			return;

		renderState = 4;
		renderStopped = true;
		boolean retry = true;
		while (retry) {
			try {
				renderThread.join();
				retry = false;
			} catch (InterruptedException e) {
			}
		}
	}

	/**
	 * From state 4 a new RenderTask thread starts. From 2 the paused loop wakes up itself on its
	 * next 50 ms check, once it sees 1.
	 */
	public void startRendering(SurfaceHolder holder) {

		int previous = renderState;

		if (previous == 1)
			return;

		renderState = 1;

		// a paused render thread picks up again by itself
		if (previous == 2)
			return;

		RenderTask task = new RenderTask(holder);
		renderThread = new Thread(task);
		renderStopped = false;
		renderThread.start();

	}

	protected void resetBrushState() {

		showOverlay = false;
		alpha = 255;

	}

	/**
	 * Coordinates are clamped into the bitmap: with width 100, x = -5 reads column 0 and x = 103
	 * reads column 99. compositeBitmap holds the last replay or getFinalBitmap result.
	 */
	public int getPixel(int x, int y) {
		x = Math.min(Math.max(0, x), width - 1);
		y = Math.min(Math.max(0, y), height - 1);
		return compositeBitmap.getPixel(x, y);
	}

	protected ColorPicker brightPalette;
	protected ColorPicker darkPalette;
	protected BitmapPool curveStepper;
	public int width;
	public int height;

	/**
	 * Folds the oldest step into the baseline. Its stroke is drawn into the snapshot and added to
	 * recentStrokes, which keeps at most 25, and then removed from the front of every later step's
	 * list. For example, step [a,b] becomes [b]. The step is then released and dropped.
	 */
	protected void trimHistory() {

		HistoryStep step = (HistoryStep) history.get(0);

		renderStroke(snapshotCanvas, step.stroke, copyRecentStrokes());

		recentStrokes.add(step.stroke);

		if (recentStrokes.size() > 25) {

			recentStrokes.remove(0);
		}

		for (int i = 1; i < history.size(); i++) {
			HistoryStep next = (HistoryStep) history.get(i);
			next.strokes.remove(0);

		}

		step.release();

		history.remove(0);
	}

	/**
	 * Unlike touchDown, this advances strokeIndex at once and records no history.
	 */
	public void addStroke(Layer stroke) {
		strokes.add(stroke);
		strokeIndex++;
	}

	/**
	 * Shallow copy, so renderStroke can append its clone layer to brush.strokes without growing
	 * recentStrokes.
	 */
	protected ArrayList copyRecentStrokes() {
		ArrayList arr = new ArrayList();
		for (int i = 0; i < recentStrokes.size(); i++) {
			arr.add(recentStrokes.get(i));
		}
		return arr;
	}

	Paint backgroundPaint = new Paint();

	public void setBackgroundColor(int color) {
		this.backgroundColor = color;
	}

	public void onDraw(Canvas canvas) {
	}

	public Bitmap getBackground() {
		return background;
	}

	public int getBackgroundColor() {
		return backgroundColor;
	}

	/**
	 * Recycles the previous background bitmap, if not already recycled, before storing the new
	 * one. hasBackground follows whether the new one is non-null.
	 */
	public void setBackground(Bitmap background) {
		if (this.background != null && !this.background.isRecycled()) {
			this.background.recycle();
			this.background = null;
		}
		this.background = background;
		this.hasBackground = background!=null;
	}

	public int getRefreshInterval() {
		return refreshInterval;
	}

	/**
	 * Larger intervals mean fewer surface updates during replay. The value is capped at
	 * maxRefreshInterval, 12.
	 */
	public void increaseRefreshInterval() {
		refreshInterval++;
		if (refreshInterval > maxRefreshInterval)
			refreshInterval = maxRefreshInterval;

		onChanged();
	}

	/**
	 * Sum of all stroke point counts, used by RenderTask as the progress denominator.
	 */
	protected int countPoints() {
		int total = 0;
		for (Layer stroke : (ArrayList<Layer>) strokes) {
			total += stroke.points.size();
		}
		return total;
	}

	/**
	 * The lower limit is 1, so each batch still covers at least two segments before a refresh.
	 */
	public void decreaseRefreshInterval() {
		if (refreshInterval > 1)
			refreshInterval--;

		onChanged();
	}

	public Bitmap getBaseBitmap() {
		return baseBitmap;
	}

	public Bitmap getBitmap() {
		return baseBitmap;
	}

	// The base layer alone, without background or the stroke in progress.
	public void renderNoBackground(Canvas canvas) {
		Paint paint = new Paint();
		paint.setFilterBitmap(true);
		canvas.drawBitmap(baseBitmap, 0, 0, paint);
	}

	// The stroke in progress, for a view that draws the base bitmap itself.
	public void drawOverlay(Canvas c) {
		if (drawing && stroke != null)
			drawOverlay(c, stroke);
	}

	public void setDpi(float x, float y) {
		dpiX = x;
		dpiY = y;
	}

	protected float dpiX, dpiY;

	/**
	 * Only a running replay can be paused. The loop then sleeps in 50 ms steps until
	 * startRendering or stopRendering.
	 */
	public void pauseRender() {
		if (renderState == 1)
			renderState = 2;
	}

	public void drawBitmapOnBase(Bitmap b) {
		if (b != null) {
			baseCanvas.drawBitmap(b, 0, 0, null);
		}
	}

	/**
	 * Grows each side by rad without clamping: (10,10,20,20) with rad 3 becomes (7,7,23,23).
	 */
	public void inflate(Rect rect, int rad) {

		rect.left -= rad;
		rect.right += rad;
		rect.top -= rad;

		rect.bottom += rad;
	}

	/**
	 * Builds the live-drawing brush from the current settings. brushSpacing goes to setFlags and
	 * brushFlow to hueShift. With fixedRate the timestamp is forced to 1. Type 112 over a
	 * background bitmap gets a transparent colour.
	 */
	public Brush createBrush() {
		Brush brush = Brush.createBrush(brushType, hook);
		brush.setCurveStepper(curveStepper);
		brush.setColorSource(brushLoader);

		brush.strokes = strokes;
		brush.setSizeFactor(density);
		// Uses the dark palette on a white background and the bright one otherwise.
		brush.setConfig(backgroundColor == Color.WHITE ? darkPalette
				: brightPalette);
		brush.setColor(brushColor);
		brush.setAlpha(brushAlpha);
		brush.setSize(brushSize);
		brush.setFlags(brushSpacing);
		brush.hueShift = brushFlow;
		brush.setSymmetry(brushStyle, width, height);

		if (hook != null) {
			hook.onBrushCreated(brush);
		}

		if (fixedRate) {
			brush.timestamp = 1;
		}

		if (brushType == 112 && background != null) {
			brush.setColor(Color.TRANSPARENT);
		}

		return brush;
	}

	public Rect touchDown(float x, float y) {

		// With no brush selected an empty rect is returned, not null, unlike touchMove and
		// touchUp.
		if (brushType == 16) {
			Log.e(tag, "null brush");
			dirtyRect.setEmpty();
			return dirtyRect;
		}

		// The stroke joins strokes at once, but strokeIndex advances only in touchUp. Starting a
		// stroke drops all redo steps.
		drawing = true;
		clearRedo();
		startPoint.x = x;
		startPoint.y = y;
		brush = createBrush();
		stroke = new Layer();
		strokes.add(stroke);
		stroke.setBrush(brush);
		stroke.addPoint(new Point(x, y), false);
		dirtyRect.setEmpty();
		applyBrushState(brush);
		return dirtyRect;
	}

	protected int refreshInterval = 2;

	protected boolean hasBackground = false;

	protected int maxRefreshInterval = 12;

	protected float zoom = 1;

	public void setZoom(float value) {
		zoom = value;
	}

	/**
	 * The choice follows the hasBackground flag, not whether background is non-null. Any exception
	 * is printed and the canvas keeps whatever it had.
	 */
	protected void drawBackground(Canvas canvas ) {

		try {

			Paint bg = new Paint();
			bg.setFilterBitmap(true);

			if (hasBackground ) {

				canvas.drawBitmap(background, 0, 0, bg);
			} else {
				backgroundPaint.setColor(backgroundColor);

				canvas.drawRect(bounds, backgroundPaint);

			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setHasBackground(boolean hasBackground) {
		this.hasBackground = hasBackground;
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	/**
	 * Default brush size scales with screen width at 5 per 240 px: 480 gives 10, and 1080 gives
	 * 22.5.
	 */
	public void setScreenSize(float width, float height) {
		screenWidth = width;
		screenHeight = height;

		brushSize = 5 * width / 240;
	}

	public void setTransform(Matrix mat) {
		transform.set(mat);
	}

	public void setHook(BrushListener hook) {
		this.hook = hook;
	}

	/**
	 * Paints the background first. Without the overlay it then draws the chosen bitmap and
	 * returns. With the overlay, composeOverlay fills strokeBitmap inside rect, strokeBitmap is
	 * drawn, and rect is cleared again, so outside rect strokeBitmap adds nothing.
	 */
	public void render(Canvas canvas, Rect rect, boolean useComposite) {
		if (canvas == null) {
			return;
		}

		if (rect == null)
			rect = bounds;

		drawBackground(canvas);

		Bitmap bitmap = !useComposite ? baseBitmap : compositeBitmap;

		Paint paint = new Paint();
		paint.setFilterBitmap(true);

		// Without the overlay, the chosen bitmap is drawn whole and rect is ignored. The
		// filtering paint matters only when the transform is not the identity.
		if (!showOverlay) {
			if (transform.isIdentity())
				canvas.drawBitmap(bitmap, 0, 0, null);
			else
				canvas.drawBitmap(bitmap, 0, 0, paint);

			return;
		}

		composeOverlay(bitmap, rect);
		canvas.save();

		if (transform.isIdentity())
			canvas.drawBitmap(strokeBitmap, 0, 0, null);
		else
			canvas.drawBitmap(strokeBitmap, 0, 0, paint);

		canvas.restore();

		clearRect(strokeCanvas, rect);

	}

	/**
	 * Inside rect, copies bitmap into strokeBitmap and then puts the overlay on top at the current
	 * alpha. An empty rect leaves strokeBitmap untouched.
	 */
	protected void composeOverlay(Bitmap bitmap, Rect rect) {

		if (rect.isEmpty())
			return;
		paint.setAlpha(alpha);
		paint.setXfermode(overXfer);
		clearRect(strokeCanvas, rect);
		strokeCanvas.save();
		strokeCanvas.clipRect(rect);
		strokeCanvas.drawBitmap(bitmap, 0, 0, null);
		strokeCanvas.drawBitmap(overlayBitmap, 0, 0, paint);
		strokeCanvas.restore();
	}

	protected Bitmap baseBitmap = null;
	protected Canvas baseCanvas = null;
	protected Handler handler;

	protected Bitmap overlayBitmap = null;
	protected Canvas overlayCanvas = null;

	protected int alpha = 0xFF;

	protected boolean showOverlay = false;

	protected int historyLimit = initialLimit;

	protected ArrayList pendingStrokes = new ArrayList();

	protected int backgroundColor;

	/**
	 * Strokes already folded into the snapshot, at most 25, oldest first. They are passed as
	 * brush.strokes context when history strokes are redrawn.
	 */
	protected ArrayList recentStrokes = new ArrayList();

	/**
	 * HistoryStep list, oldest first. pushHistory keeps it at historyLimit entries by trimming the
	 * front.
	 */
	protected ArrayList history = new ArrayList();

	protected Stack redoStack = new Stack();

	protected Rect tmpRect = new Rect();

	/**
	 * Releases each step's list and references before clearing.
	 */
	protected void clearHistory() {
		for (int i = 0; i < history.size(); i++) {
			HistoryStep step = (HistoryStep) history.get(i);
			step.release();
		}
		history.clear();
	}

	/**
	 * Redraws a stored stroke onto canvas with a fresh brush restored from its snapshot, and
	 * returns the drawn area clipped to bounds. The brush gets recent as brush.strokes, and the
	 * clone layer is appended to it.
	 */
	protected Rect renderStroke(Canvas canvas, Layer stroke, ArrayList recent) {

		Rect drawnBounds = new Rect();

		Brush brush = Brush.createBrush(stroke.getBrushType(), hook);

		brush.setColorSource(brushLoader);
		brush.setCurveStepper(curveStepper);
		brush.setSizeFactor(density);

		if (hook != null) {
			hook.onBrushCreated(brush);
		}

		stroke.snapshot.attach(brush);
		brush.strokes = recent;
		brush.setSymmetry(stroke.snapshot.style, width, height);

		// these brush types redraw the whole stroke in one call
		if (stroke.getBrushType() == 53
				|| stroke.getBrushType() == 133
				|| stroke.getBrushType() == 96
				|| stroke.getBrushType() == 51) {
			// Drawn in the overlay and merged, as the live stroke was, so the pixels come out the same.
			Rect rect = stroke.drawStroke(overlayCanvas, brush);
			if (rect != null) {
				paint.setAlpha(brush.locked ? brush.alpha : 0xFF);
				paint.setXfermode(overXfer);
				canvas.save();
				canvas.clipRect(rect);
				canvas.drawBitmap(overlayBitmap, 0, 0, paint);
				canvas.restore();
				clearRect(overlayCanvas, rect);
			}
			return rect;

		}

		Layer clone = new Layer();
		clone.setBrush(brush);

		brush.strokes.add(clone);
		clone.addPoint(stroke.points.get(0), true);
		brush.onReset();
		applyBrushState(brush);
		for (int k = 1; k < stroke.points.size(); k++) {
			Point pt = stroke.points.get(k);

			brush.setParamValues(pt.extra);
			// For types other than 112, drawSegment draws into the overlay, and the merge onto
			// canvas happens at the last point.
			Rect rect = drawSegment(canvas, clone, brush, pt, true, k < stroke.points.size()-1);
			tmpRect.set(rect);
			tmpRect.intersect(bounds);
			drawnBounds.union(tmpRect);

			if (k == stroke.points.size() - 1) {
				drawOverlay(canvas, clone);
				clearRect(overlayCanvas, clone.dirtyRect);
			}
		}

		resetBrushState();

		return drawnBounds;
	}

	/**
	 * Pops the last undone step, adds its stroke back, restores the snapshot into base inside
	 * step.bounds with SRC, replacing pixels and alpha, and replays all of the step's strokes
	 * clipped to that area. It returns the area to refresh, or null when there is nothing to redo.
	 */
	public Rect redo() {
		if (redoStack.isEmpty()) {
			emptyRedoCount--;
			if (emptyRedoCount == -1) {
				Toast.makeText(context, UiText.nothingToRedo, Toast.LENGTH_SHORT)
						.show();
			}

			return null;
		}

		HistoryStep step = (HistoryStep) redoStack.pop();

		strokes.add(step.stroke);

		strokeIndex++;

		baseCanvas.save();
		baseCanvas.clipRect(step.bounds);
		Paint paint = new Paint();
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
		baseCanvas.drawBitmap(step.snapshot, 0, 0, paint);

		ArrayList clone = copyRecentStrokes();

		for (int i = 0; i < step.strokes.size(); i++) {
			Layer current = (Layer) step.strokes.get(i);
			renderStroke(baseCanvas, current, clone);

		}
		baseCanvas.restore();
		history.add(step);

		emptyUndoCount = 0;

		return step.bounds;
	}

	/**
	 * Releases every pending step. Called by touchDown and clear, so any new stroke discards redo.
	 */
	public void clearRedo() {
		for (int i = 0; i < redoStack.size(); i++) {
			HistoryStep step = (HistoryStep) redoStack.get(i);
			step.release();
		}

		redoStack.clear();
	}

	/**
	 * Restores the snapshot inside the last step's bounds and replays all but its final stroke.
	 * For a step with strokes [b,c,d], b and c are redrawn and d disappears. Returns the area to
	 * refresh, or null when there is nothing to undo.
	 */
	public Rect undo() {
		// When strokes is empty, leftover history is dropped so the nothing-to-undo path below is
		// taken.
		if (strokes.size() == 0) {
			if (history.size() > 0) {
				history.clear();
				emptyUndoCount = 0;
			}
		}

		if (history.size() == 0) {
			emptyUndoCount--;

			if (emptyUndoCount == -1) {
				Toast.makeText(context, UiText.nothingToUndo, Toast.LENGTH_SHORT)
						.show();
			}

			return null;
		}

		int size = history.size();

		HistoryStep last = (HistoryStep) history.get(size - 1);
		history.remove(size - 1);

		baseCanvas.save();
		baseCanvas.clipRect(last.bounds);
		Paint paint = new Paint();
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
		baseCanvas.drawBitmap(last.snapshot, 0, 0, paint);

		ArrayList clone = copyRecentStrokes();
		for (int i = 0; i < last.strokes.size() - 1; i++) {
			Layer stroke = (Layer) last.strokes.get(i);
			renderStroke(baseCanvas, stroke, clone);

		}
		baseCanvas.restore();

		// The undone stroke is taken to be the last one in strokes, matching the order touchDown
		// and redo add them.
		strokes.remove(strokes.size() - 1);

		strokeIndex--;

		redoStack.push(last);

		emptyRedoCount = 0;

		pristine = false;

		return last.bounds;
	}

	/**
	 * SRC overwrites the snapshot with the base layer, transparent pixels included. A missing
	 * baseBitmap is swallowed.
	 */
	public void copyToSnapshot() {
		try {
			Paint paint = new Paint();
			paint.setXfermode(srcXfer);

			if (snapshotCanvas != null)
				snapshotCanvas.drawBitmap(baseBitmap, 0, 0, paint);
		} catch (Exception e) {
		}

	}

	Path erasePath = new Path();
	Paint erasePaint = new Paint();
	RectF tmpRectF = new RectF();

	/**
	 * Same SRC copy as copyToSnapshot, but into strokeBitmap.
	 */
	public void copyToStrokeLayer() {
		try {
			Paint paint = new Paint();
			paint.setXfermode(srcXfer);

			if (strokeCanvas != null)
				strokeCanvas.drawBitmap(baseBitmap, 0, 0, paint);
		} catch (Exception e) {
		}

	}

	/**
	 * Adds the point as a curve segment or, for a stroke's last point, as a straight line. replay
	 * is passed through to the layer unchanged. Returns the changed area clipped to bounds, or
	 * null for no brush or when the layer draws nothing.
	 */
	public Rect drawSegment(Canvas canvas, Layer stroke, Brush brush,
			Point point, boolean replay, boolean curved) {

		if (brushType == 16) {
			return null;
		}

		if (brush.type != 112) {
			canvas = overlayCanvas;
		}

		Rect rect;
		try {

			stroke.dirtyRect.intersect(bounds);

			if (brush.pathStarted && !stroke.dirtyRect.isEmpty())
				clearRect(overlayCanvas, stroke.dirtyRect);

			if (curved)
				rect = stroke.drawCurve(canvas, point, replay);
			else
				rect = stroke.drawLine(canvas, point, replay);

			if (rect == null)
				return null;
			rect.intersect(bounds);

			return rect;
		} catch (NullPointerException e) {
			e.printStackTrace();
			dirtyRect.setEmpty();
			return dirtyRect;
		}
	}

	/**
	 * baseCanvas is passed, but drawSegment moves every type except 112 into the overlay, so only
	 * type 112 paints straight into base during a move.
	 */
	public Rect touchMove(float x, float y) {
		if (!drawing)
			return null;

		return drawSegment(baseCanvas, stroke, brush, new Point(x, y),
				false, true);

	}

	protected Point startPoint = new Point();
	public boolean fixedRate = false;

	protected boolean drawing = false;

	public boolean fling = false;

	protected Point lastPoint = new Point();

	protected float density = 1.0f;

	public PatternManager brushLoader;

	public int brushSpacing = 6;

	public int brushColor = Color.RED;

	public float brushSize = 5;

	public int brushAlpha = 255;

	public int brushFlow = 255;

	public int brushStyle = 1;

	/**
	 * Rebuilds compositeBitmap as background plus base layer and returns that shared bitmap
	 * itself. A later replay or call redraws it.
	 */
	public Bitmap getFinalBitmap() {

		try {

			compositeCanvas.save();
			compositeCanvas.clipRect(bounds);
			drawBackground(compositeCanvas);
			compositeCanvas.drawBitmap(baseBitmap, 0, 0, null);

			compositeCanvas.restore();

			return compositeBitmap;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;

	}

	public Rect touchUp(float x, float y) {

		if (brushType == 16) {
			return null;
		}

		if (!drawing)
			return null;
		lastPoint.x = x;
		lastPoint.y = y;

		// a tap without movement still needs a segment of some length
		if (lastPoint.equals(startPoint)) {
			x += 0.5f;
			y += 0.5f;
		}

		Rect dirty = drawSegment(baseCanvas, stroke, brush,
				new Point(x, y), false, false);

		// The finished stroke is merged from the overlay into base, and the overlay is cleared for
		// the next stroke.
		drawOverlay(baseCanvas, stroke);
		clearRect(overlayCanvas, stroke.dirtyRect);
		resetBrushState();

		// pushHistory copies stroke.dirtyRect into the step's bounds before stroke.release is
		// called.
		int index = ++strokeIndex;

		pristine = false;

		pushHistory(stroke, index);
		stroke.release();

		if (dirty != null) dirtyRect.set(dirty);

		drawing = false;

		return dirty;

	}

	/**
	 * Abandons the stroke in progress. canvas gets the background and base layer without the
	 * overlay, and the overlay pixels are cleared.
	 */
	public void flushStroke(Canvas canvas) {

		drawBackground(canvas);

		Paint paint = new Paint();
		paint.setFilterBitmap(true);
		canvas.drawBitmap(baseBitmap, 0, 0, paint);
		clearRect(overlayCanvas, stroke.dirtyRect);

		resetBrushState();

		stroke.release();
		// Removes the in-progress stroke that touchDown added, so this must only follow a
		// touchDown with no touchUp in between.
		strokes.remove(strokes.size() - 1);

	}

	// Frees the bitmaps and drops all references; the engine is unusable afterwards.
	public void recycle() {
		try {
			Log.i(tag, "deini");
			strokes.clear();
			strokes = null;
			stroke = null;
			recentStrokes.clear();
			recentStrokes = null;
			clearHistory();
			clearRedo();
			// The pattern manager and curve stepper own resources of their own and are released
			// here too.
			brushLoader.release();
			brushLoader = null;
			if (background != null && !background.isRecycled()) {
				background.recycle();
				background = null;
			}
			context = null;
			baseCanvas = null;
			if (baseBitmap != null && !baseBitmap.isRecycled()) {
				baseBitmap.recycle();
				baseBitmap = null;
			}
			compositeCanvas = null;
			if (compositeBitmap != null && !compositeBitmap.isRecycled()) {
				compositeBitmap.recycle();
				compositeBitmap = null;
			}
			if (snapshotBitmap != null && !snapshotBitmap.isRecycled()) {
				snapshotBitmap.recycle();
				snapshotBitmap = null;
			}
			snapshotCanvas = null;
			if (strokeBitmap != null && !strokeBitmap.isRecycled()) {
				strokeBitmap.recycle();
				strokeBitmap = null;
			}
			strokeCanvas = null;
			if (overlayBitmap != null && !overlayBitmap.isRecycled()) {
				overlayBitmap.recycle();
				overlayBitmap = null;
			}
			overlayCanvas = null;
			paint = null;
			brush = null;
			renderThread = null;
			brightPalette = null;
			darkPalette = null;
			curveStepper.recycle();
			curveStepper = null;
			imageManager = null;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
