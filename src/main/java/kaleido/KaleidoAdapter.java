/*
 * Fills the kaleidoscope panel with one ImageView per mode drawable, in the fixed order of MODES;
 * each position is also the item id.
 */
package kaleido;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.daltalor.studio.kaleidoo.R;

/**
 * The kaleidoscope panel: one cell per mode, each item being the mode's drawable id.
 */
public class KaleidoAdapter extends BaseAdapter {
	/**
	 * Positions follow this array's order, and getItem returns the drawable id at a position.
	 */
	private static final int[] MODES = { R.drawable.kaleido_horiz, R.drawable.kaleido_verti,
			R.drawable.kaleido_4, R.drawable.kaleido_5, R.drawable.kaleido_6, R.drawable.kaleido_fan_5,
			R.drawable.kaleido_fan_6, R.drawable.kaleido_fan_8, R.drawable.kaleido_8, R.drawable.kaleido_9 };
	private final Context context;

	public KaleidoAdapter(Context context) {
		this.context = context;
	}

	@Override
	public int getCount() {
		return MODES.length;
	}

	@Override
	public Object getItem(int position) {
		return MODES[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		// A recycled view is reused only when it is an ImageView; any other kind is replaced.
		ImageView image = view instanceof ImageView ? (ImageView) view : new ImageView(context);
		image.setImageResource(MODES[position]);
		return image;
	}
}
