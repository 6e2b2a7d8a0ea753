package com.daltalor.studio.paintorcore.paintor;

/**
 * The icons of the menu row. An entry is its drawable id, which is also the menu id that
 * onMenuClick receives.
 */
public class MenuIconAdapter {
	public int[] icons = {};

	public int getCount() {
		return icons.length;
	}

	public Object getItem(int position) {
		return icons[position];
	}
}
