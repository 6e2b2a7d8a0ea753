/*
 * Draws stroke paths with a butt-capped paint whose alpha takes a random step within 40..80 on
 * each stroke update, so successive strokes vary in strength.
 */
package app.brush;

import android.graphics.Paint;

import java.util.Random;

public class WatercolorBrush extends Brush {
	protected Random alphaRandom = new Random();
	
	private String brushName = "WatercolorBrush";
	private int minAlpha = 40;
	private int maxAlpha = 80;
		
	public WatercolorBrush(int flags) {
		maxSize = 40;
		minSize = 4;
		currentSize = 15;
		alpha = 80;
		reversed = true;
		type = 55;
		pathStarted = false;
		paint.setAntiAlias(true);
        paint.setStrokeCap(Paint.Cap.BUTT);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(currentSize);
        setFlags(flags);

        smoothing = false;
	}

	@Override
	public void onStrokeStart() {
	}

	@Override
	public float[] getParamValues() {
		return new float[] { alpha };
	}
	
	/**
	 * Adds a random step of -10 to +10 and clamps the result to minAlpha..maxAlpha (40..80). For
	 * example, 75 + 9 = 84 is clamped to 80, and 45 - 8 = 37 is clamped to 40.
	 */
	protected int jitter(int prev, Random random) {
		int delta = random.nextInt(21) - 10;
		return Math.min(Math.max(prev + delta, minAlpha), maxAlpha);
	}		
	
	protected int pickColor(Random rand) {
		return config != null ? config.getColor() : 0xffff0000;
	}		
		
	@Override
	public void onStrokeUpdate() {
		applyJitter();
        if (usesPressure) {
        	color = pickColor(alphaRandom);
        }
		// Each update steps from the previous alpha, so the value wanders instead of being drawn
		// fresh.
		alpha = jitter(alpha, alphaRandom);
		onFinish();
	}

	@Override
	public void onFinish() {
        paint.setAntiAlias(true);
        paint.setStrokeCap(Paint.Cap.BUTT);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(currentSize);
        paint.setColor(color);
        // Alpha is set after setColor, which replaces the whole ARGB value including its alpha.
        paint.setAlpha(alpha);
	}

	@Override
	public void setParamValues(float[] values) {
		// Restores the alpha saved by getParamValues and applies it to the paint again.
		alpha = (int)values[0];
		onFinish();
	}
}
