/*
 * Opens the gallery screen at the tapped thumbnail, passing its position as "paint_index".
 */
package com.daltalor.studio.gallery;

import gallery.GalleryThumbnailActivity;

import android.content.Intent;

public class KaleidooThumbnailActivity extends GalleryThumbnailActivity {
	@Override
    public void onThumbnailClick(int index) {
      Intent intent = new Intent();
      intent.setClass(this, KaleidooGalleryActivity.class);
      intent.putExtra("paint_index", index);
      startActivity(intent);
    }	
}
