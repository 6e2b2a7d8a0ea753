/*
 * Gathers view ids of the painting screen as static constants, and each is a direct copy of an
 * R.id value.
 */
package res;

import com.daltalor.studio.kaleidoo.R;

/**
 * View ids of the painting screen that PaintorActivity looks up. The ad container is the layout's
 * ad bar.
 */
public class ResourceIds {
	public static final int main_layout = R.id.main_layout;
	public static final int paint_view = R.id.paint_view;
	public static final int paint_layout = R.id.paint_layout;
	public static final int movie_layout = R.id.movie_layout;
	public static final int return_button = R.id.return_button;
	public static final int paint_button = R.id.paint_button;
	public static final int zoom_label = R.id.zoom_label;
	public static final int play_button = R.id.play_button;
	public static final int stop_button = R.id.stop_button;
	public static final int interval_up_button = R.id.interval_up_button;
	public static final int interval_down_button = R.id.interval_down_button;
	public static final int pause_button = R.id.pause_button;
	public static final int exit_button = R.id.exit_button;
	public static final int start_button = R.id.start_button;
	public static final int progress_bar = R.id.progress_bar;
	public static final int menu_icon = R.id.menu_icon;
	/**
	 * ad_view and ad_container hold two separate ids, so code that needs the ad view itself and
	 * code that needs its container each have their own constant.
	 */
	public static final int ad_view = R.id.ad_view;
	/**
	 * This is the one field whose name differs from its resource: ad_container holds R.id.ad_bar.
	 */
	public static final int ad_container = R.id.ad_bar;
}
