/*
 * Shows the saved paintings in a swipeable gallery. onCreate lists them into items through
 * ImageManager, and the inner adapter serves them to the DrawingGallery, loading each picture the
 * first time it is shown. A change of selection shows the controls through notifyFling, and the
 * paint, play and share buttons act on the selected position. The ImageManager lives from onCreate
 * until onDestroy.
 */
package gallery;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import androidx.core.content.FileProvider;

import com.daltalor.studio.kaleidoo.R;
import com.daltalor.studio.paintorcore.gallery.DrawingGallery;

import java.io.File;
import java.util.ArrayList;

import app.ralvevex.ImageManager;
import paint.PaintItem;

/**
 * Shows the saved paintings one at a time, starting at the extra "paint_index", with controls to
 * paint, play or share the one shown.
 */
public abstract class GalleryListener extends Activity {

	/** PaintItems from ImageManager.listSavedItems, oldest first. */
	protected ArrayList items = new ArrayList();
	/**
	 * Created in onCreate and released in onDestroy; the adapter and the share action use it in
	 * between.
	 */
	protected ImageManager storage;
	protected DrawingGallery gallery;
	private View controls;

	public abstract void openPainting(int index, boolean paint);

	public abstract String getShareText();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gallery_main);
		storage = new ImageManager(this);
		storage.listSavedItems(items);

		controls = findViewById(R.id.gallery_controls);
		gallery = (DrawingGallery) findViewById(R.id.gallery_view);
		gallery.controller = this;
		gallery.setAdapter(new ImageAdapter());
		gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				notifyFling(true);
			}

			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		// With no saved paintings the controls stay hidden, since paint, play and share each use
		// the selected index into items.
		if (items.isEmpty()) {
			controls.setVisibility(View.GONE);
		} else {
			// The requested index is clamped to the last painting, so paint_index 7 with 5 items
			// selects position 4; without the extra the first painting is selected.
			gallery.setSelection(Math.min(getIntent().getIntExtra("paint_index", 0), items.size() - 1));
		}
	}

	/** A fling hides the controls (false) until the next painting is selected (true). */
	public void notifyFling(boolean settled) {
		// The check keeps the controls that onCreate hid for an empty list from reappearing.
		if (!items.isEmpty()) {
			controls.setVisibility(settled ? View.VISIBLE : View.INVISIBLE);
		}
	}

	public void onClickPaint(View view) {
		// The boolean is true here to open for painting and false in onClickPlay to open for
		// playing.
		openPainting(gallery.getSelectedItemPosition(), true);
	}

	public void onClickPlay(View view) {
		openPainting(gallery.getSelectedItemPosition(), false);
	}

	public void onClickShare(View view) {
		PaintItem item = (PaintItem) items.get(gallery.getSelectedItemPosition());
		File file = new File(storage.getImagePath(item.getName()));
		// The file goes out as a content URI from the FileProvider whose authority is the package
		// name plus .provider, and the read grant below lets the receiving app open it.
		Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".provider", file);
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("image/png");
		intent.putExtra(Intent.EXTRA_STREAM, uri);
		intent.putExtra(Intent.EXTRA_TEXT, getShareText());
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		startActivity(Intent.createChooser(intent, getString(R.string.gallery_share)));
	}

	@Override
	protected void onDestroy() {
		storage.release();
		super.onDestroy();
	}

	private class ImageAdapter extends BaseAdapter {
		public int getCount() {
			return items.size();
		}

		public Object getItem(int position) {
			return items.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			PaintItem item = (PaintItem) items.get(position);
			// Pictures load when first shown.
			if (item.bitmap == null) {
				item.bitmap = storage.getImage(item.getName());
			}
			ImageView view = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(GalleryListener.this);
			// Narrower than the screen, so the neighbours are laid out and a key step can reach them.
			int width = getResources().getDisplayMetrics().widthPixels * 4 / 5;
			// On a 1080 px wide display each picture is 864 px wide and as tall as the gallery.
			view.setLayoutParams(new Gallery.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT));
			view.setScaleType(ImageView.ScaleType.FIT_CENTER);
			view.setImageBitmap(item.bitmap);
			return view;
		}
	}
}
