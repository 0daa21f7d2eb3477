package unnamed;

import com.valsalio.picture.puzzle.R;

import java.util.ArrayList;

/**
 * The puzzle photos, as drawable ids in grid order; a saved photo position indexes this list.
 */
public class PhotoManager {
	private static PhotoManager instance;
	private final ArrayList<Integer> photoIds = new ArrayList<Integer>();

	/**
	 * This order is the grid order and what a saved photo position means; append new photos, don't
	 * reorder.
	 */
	private PhotoManager() {
		photoIds.add(R.drawable.puzzle_photo_1);
		photoIds.add(R.drawable.puzzle_photo_2);
		photoIds.add(R.drawable.puzzle_photo_3);
		photoIds.add(R.drawable.puzzle_photo_4);
		photoIds.add(R.drawable.puzzle_photo_5);
		photoIds.add(R.drawable.puzzle_photo_6);
	}

	public static synchronized PhotoManager getInstance() {
		if (instance == null) {
			instance = new PhotoManager();
		}
		return instance;
	}

	public ArrayList<Integer> getPhotoIds() {
		// Returns the shared list itself, so an edit by one caller is seen by every caller.
		return photoIds;
	}
}
