package adapters;

import android.content.Context;

import com.daltalor.studio.paintorcore.paintor.MenuIconAdapter;

import res.MenuIds;

/**
 * The menu row of the painting screen: the entries that have no toolbar button.
 */
public class MenuAdapter extends MenuIconAdapter {
	public MenuAdapter(Context context) {
		icons = new int[] { MenuIds.menu_color, MenuIds.menu_share };
	}
}
