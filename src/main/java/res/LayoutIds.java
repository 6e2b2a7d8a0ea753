/*
 * Exposes the resource id of the menu item layout as a constant.
 */
package res;

import com.daltalor.studio.kaleidoo.R;

public class LayoutIds {
	public static final int menu_item = R.layout.menu_item;
}
