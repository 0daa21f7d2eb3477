package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.ArrayList;

/**
 * Adapter of the photo grid: one square image per puzzle photo, in the order of the drawable ids
 * given, so a tapped position is the photo's position.
 */
public class PhotoGridAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Null until setPhotos is called; getCount then reports zero, so the grid asks for no items.
	 */
	private ArrayList<Integer> photos;

	public PhotoGridAdapter(Context context) {
		super();
		this.context = context;
	}

	/**
	 * Replaces the photos shown and redraws the grid.
	 */
	public void setPhotos(ArrayList<Integer> photos) {
		this.photos = photos;
		this.notifyDataSetChanged();
	}

	public int getCount() {
		if (photos != null) {
			return photos.size();
		} else {
			return 0;
		}
	}

	public Object getItem(int position) {
		return photos.get(position);
	}

	public long getItemId(int position) {
		// The position doubles as the id, so ids don't follow a photo when setPhotos changes the
		// list.
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled cell keeps its square size and crop; only the image is set again below.
		ImageView imageView = (ImageView) convertView;
		if (imageView == null) {
			// Three columns: each cell is a square a third of the screen wide.
			int size = AppUtils.getScreenWidth(context) / 3;
			imageView = new ImageView(context);
			// The height is fixed in pixels; the width follows the column.
			imageView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, size));
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		}
		imageView.setImageResource(photos.get(position));
		return imageView;
	}
}
