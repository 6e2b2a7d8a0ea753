/*
 * Shows the saved paintings as thumbnails in a grid whose column count comes from GridMetrics. On
 * each resume the list is rebuilt from ImageManager and the adapter is notified, so the grid
 * refreshes. A thumbnail loads the first time it is shown and is then kept on its PaintItem, and
 * subclasses decide what a tap does.
 */
package gallery;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.daltalor.studio.kaleidoo.R;

import java.util.ArrayList;

import app.photo.GridMetrics;
import app.ralvevex.ImageManager;
import paint.PaintItem;

/** A grid of the saved paintings' thumbnails; a tap calls onThumbnailClick with its position. */
public abstract class GalleryThumbnailActivity extends Activity {

	protected ArrayList items = new ArrayList();
	protected ImageManager storage;
	private BaseAdapter adapter;

	public abstract void onThumbnailClick(int index);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gallery_thumbnails);
		storage = new ImageManager(this);
		// The adapter is created here because onResume, which runs after onCreate, notifies it.
		adapter = new ThumbnailAdapter();
		GridView grid = (GridView) findViewById(R.id.gallery_grid);
		grid.setNumColumns(GridMetrics.columnCount);
		grid.setAdapter(adapter);
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				onThumbnailClick(position);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Listed again on each return, so paintings saved meanwhile show up.
		items.clear();
		storage.listSavedItems(items);
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void onDestroy() {
		storage.release();
		super.onDestroy();
	}

	private class ThumbnailAdapter extends BaseAdapter {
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
			// A thumbnail is loaded only once per PaintItem, and later scrolls reuse the stored
			// bitmap.
			if (item.bitmap == null) {
				item.bitmap = storage.getThumbnail(item.getName());
			}
			ImageView view = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(GalleryThumbnailActivity.this);
			// A full cell width with adjusted view bounds keeps each thumbnail's aspect ratio, so
			// the row height follows the picture.
			view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			view.setAdjustViewBounds(true);
			view.setImageBitmap(item.bitmap);
			return view;
		}
	}
}
