/*
 * Opens the painting chosen in the gallery in KaleidooPaintor, using the edit or movie action
 * depending on the flag and passing the item's name as "paint_name", then finishes the gallery.
 */
package com.daltalor.studio.gallery;

import gallery.GalleryListener;

import android.content.Intent;

import com.daltalor.studio.kaleidoo.R;
import com.daltalor.studio.paintor.KaleidooPaintor;
import com.daltalor.studio.paintorcore.paintor.PaintorActivity;

import paint.PaintItem;

public class KaleidooGalleryActivity extends GalleryListener {
  @Override
  public void openPainting(int index, boolean paint) {
    Intent intent = new Intent();
    intent.setClass(this, KaleidooPaintor.class);
	  intent.setAction(paint ? PaintorActivity.EDIT_ACTION : PaintorActivity.MOVIE_ACTION);
    intent.putExtra("paint_name", ((PaintItem) items.get(index)).getName());
    startActivity(intent);
    // The gallery is finished, so going back from the painter does not return here.
    finish();
  }

  @Override
  public String getShareText() {
    return getString(R.string.share_text);
  }
}
