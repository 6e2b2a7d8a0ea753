package settings;

import android.graphics.Color;

import app.brush.Brush;
import brush.BrushListener;

/**
 * The painting screen's settings: the defaults that a brush reset and a new painting take, and
 * the switches for zoom and for the brush panel.
 */
public class Settings extends BrushListener {
	public int brushStyle = 133;
	public int brushPressure = 0x41;
	public int brushMode = 6;
	public int savedBackground = Color.WHITE;
	public boolean savedBackgroundSet = true;
	public boolean zoomEnabled = true;
	public boolean strokesPanel = true;

	@Override
	public void onBrushCreated(Brush brush) {
		// The engine sizes and colours each brush itself; nothing is added here.
	}

	@Override
	public int getBrushStyle() {
		return brushStyle;
	}

	@Override
	public int getBrushPressure() {
		return brushPressure;
	}

	@Override
	public int getBrushMode() {
		return brushMode;
	}

	@Override
	public boolean hasStrokes() {
		return strokesPanel;
	}

	@Override
	public boolean isZoomEnabled() {
		return zoomEnabled;
	}

	@Override
	public int getSavedBackground() {
		return savedBackground;
	}

	@Override
	public boolean hasSavedBackground() {
		return savedBackgroundSet;
	}
}
