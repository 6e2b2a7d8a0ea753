/*
 * Makes each fling on this Gallery move by one item, sent as a D-pad key press, and then reports
 * the fling to the listener held in controller.
 */
package com.daltalor.studio.paintorcore.gallery;

import gallery.GalleryListener;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Gallery;

public class DrawingGallery extends Gallery {

	public GalleryListener controller;

	private boolean isFlingRight(final MotionEvent e1, final MotionEvent e2) {
		return e2.getX() > e1.getX();
	}

	public DrawingGallery(final Context context, final AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onFling(final MotionEvent event1, final MotionEvent event2, final float velocityX, final float velocityY) {

		int keyCode;

		// Check if scrolling left or right
		if (isFlingRight(event1, event2)) {
			keyCode = KeyEvent.KEYCODE_DPAD_LEFT;
		} else {
			keyCode = KeyEvent.KEYCODE_DPAD_RIGHT;
		}
		onKeyDown(keyCode, null);

		// controller is read without a null check, so it must be set before the first fling
		// reaches this view.
		this.controller.notifyFling(false);

		return true;
	}

}
