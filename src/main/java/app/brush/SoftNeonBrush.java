/*
 * A NeonBrush variant with one glow copy and smoothing off. Each stroke update may take its color
 * from config, sets glowWidth to currentSize × 1.2 + 2 (size 5 gives 8) and then calls onFinish.
 */
package app.brush;

import android.graphics.Paint;

public class SoftNeonBrush extends NeonBrush {

	public SoftNeonBrush(int flags) {
		type = 133;
		setFlags(flags);
        maxSize = 14;
        minSize = 1;
        currentSize = 5;
        copies = 1;
        glowPaint = new Paint();

		pathStarted = true;
        smoothing = false;
		}
	
	@Override
	public void onStrokeUpdate() {
		applyJitter();
        if (usesPressure) {
        	if (config != null) {
        		color = config.getColor();
        	}
        }

		
	        glowWidth = currentSize * 1.2f + 2;
	
	        if (config != null) {
	        	copies = 1;
	        }
		onFinish();
	}
			
}
