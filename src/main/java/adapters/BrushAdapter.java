package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.daltalor.studio.kaleidoo.R;

import config.Edition;

/**
 * The brush panel: one entry per brush kind that Brush.createBrush makes, each item being its
 * type. Tiers 3 and up (sparks, textures, stamps) are locked in the free edition outside the
 * unlock window.
 */
public class BrushAdapter extends BaseAdapter {
	private static final int[] TYPES = { 133, 39, 40, 41, 50, 51, 53, 55, 64, 80, 81, 96, 112, 129, 130,
			131, 132, 144, 256, 257, 258, 259, 260, 261, 262, 263, 264, 265, 266, 267, 268, 269, 270, 271, 272,
			642, 1025, 1105, 1361, 2001 };
	private final Context context;
	private boolean unlocked = false;
	private boolean unlockPending = false;

	public BrushAdapter(Context context) {
		this.context = context;
	}

	public int tierOf(int type) {
		return type < 256 ? 1 : type < 512 ? 2 : type < 1024 ? 3 : 4;
	}

	public boolean isLockedBrush(int type) {
		return !Edition.isPro() && !unlocked && tierOf(type) >= 3;
	}

	public boolean isLockedAt(int position) {
		return isLockedBrush(TYPES[position]);
	}

	/** True after an unlock that the panel has not shown yet. */
	public boolean needsRefresh() {
		return unlockPending;
	}

	/** Called outside the unlock window: the locks come back. */
	public void refresh() {
		unlocked = false;
		unlockPending = false;
	}

	public void applyUnlock() {
		unlocked = true;
		unlockPending = true;
	}

	@Override
	public int getCount() {
		return TYPES.length;
	}

	@Override
	public Object getItem(int position) {
		return TYPES[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		if (view == null) {
			view = LayoutInflater.from(context).inflate(R.layout.brush_item, parent, false);
		}
		int type = TYPES[position];
		((ImageView) view.findViewById(R.id.brush_icon)).setImageResource(
				context.getResources().getIdentifier("brush_" + type, "drawable", context.getPackageName()));
		view.findViewById(R.id.brush_lock).setVisibility(isLockedBrush(type) ? View.VISIBLE : View.GONE);
		return view;
	}
}
