package res;

import com.daltalor.studio.kaleidoo.R;

/**
 * A menu entry is known by its icon's drawable id: the menu row's views carry it as their tag and
 * onMenuClick compares against these.
 */
public class MenuIds {
	public static final int menu_new = R.drawable.menu_new;
	public static final int menu_brush = R.drawable.menu_brush;
	public static final int menu_color = R.drawable.menu_color;
	public static final int menu_movie = R.drawable.menu_movie;
	public static final int menu_crop = R.drawable.menu_crop;
	public static final int menu_undo = R.drawable.menu_undo;
	public static final int menu_preview = R.drawable.menu_preview;
	public static final int menu_save = R.drawable.menu_save;
	public static final int menu_share = R.drawable.menu_share;
	public static final int ic_share = R.drawable.ic_btn_share;
}
