/*
 * Supplies rows for a list of ScoreRecord entries, showing each record's rank, time, moves and
 * whether a hint was taken, and highlighting one selected row. setScores swaps the backing list
 * and triggers a redraw; getView reuses recycled row views through a ViewHolder stored as the
 * view's tag. With no list set, getCount is 0 and getScoreAt returns null.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valsalio.picture.puzzle.R;

import java.util.ArrayList;

public class ScoreListAdapter extends BaseAdapter {
	/**
	 * Row to highlight; it starts at 0, so the first row is highlighted until another position is
	 * set.
	 */
	private int selectedPosition;
	private String yesText;
	private String noText;

	static class ViewHolder {
		TextView movesView;
		TextView timeView;
		TextView numberView;
		TextView hintView;
	}

	private Context context;
	private ArrayList<ScoreRecord> scores;
	private LayoutInflater inflater;

	public ScoreListAdapter(Context context) {
		super();
		this.context = context;
		yesText = this.context.getString(R.string.yes);
		noText = this.context.getString(R.string.no);

		inflater = (LayoutInflater) this.context.getApplicationContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	public void setScores(ArrayList<ScoreRecord> scores){
		// The list is kept as given, not copied, and notifyDataSetChanged makes the list view ask
		// for its rows again.
		this.scores = scores;
		this.notifyDataSetChanged();
	}
	public void setSelectedPosition(int selectedPosition) {
		// Does not notify the list, so the highlight moves only when rows are next drawn.
		this.selectedPosition = selectedPosition;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see android.widget.Adapter#getView(int, android.view.View,
	 * android.view.ViewGroup)
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		ScoreRecord score = getScoreAt(position);
		ViewHolder holder = null;

		// Only a newly inflated view gets a new holder; a recycled view already carries one in its
		// tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.scorelist_layout, null);
			holder = new ViewHolder();

			holder.numberView = (TextView) convertView
					.findViewById(R.id.no_textview);
			holder.timeView = (TextView) convertView
					.findViewById(R.id.time_textview);
			holder.movesView = (TextView) convertView
					.findViewById(R.id.moves_textview);
			holder.hintView = (TextView) convertView
					.findViewById(R.id.helptaken_textview);

			convertView.setTag(holder);

		}

		holder = (ViewHolder) convertView.getTag();

		if (null != holder) {
			if (null != score) {

				holder.movesView.setText(score.getMoves());
				holder.timeView.setText(score.getTime());
				// The number column is the 1-based position, so position 0 shows 1.
				holder.numberView.setText(String.valueOf(position+1));
				// Only the text "true", in any letter case, shows the yes string; any other value
				// shows the no string.
				if(score.getHintTaken().equalsIgnoreCase("true")){
					holder.hintView.setText(yesText);
				}else{
					holder.hintView.setText(noText);
				}

				if (selectedPosition == position) {
					convertView
							.setBackgroundResource(R.drawable.rounded_rectangle_blue_border);
				} else {
					// The background is reset on every bind because a recycled view may still
					// carry the highlight from another row.
					convertView
							.setBackgroundResource(R.color.transparent);
				}

			}
		}
		return convertView;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see android.widget.Adapter#getCount()
	 */
	public int getCount() {
		if (scores != null) {
			return scores.size();
		} else {
			return 0;
		}
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see android.widget.Adapter#getItem(int)
	 */
	public Object getItem(int position) {

		return getScoreAt(position);
	}

	public ScoreRecord getScoreAt(int position) {
		if (scores != null) {
			return scores.get(position);
		} else {
			return null;
		}
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see android.widget.Adapter#getItemId(int)
	 */
	public long getItemId(int position) {

		return position;
	}

	/**
	 * this releases references to the different variables used by this class
	 */
	public void clear() {
		// After this, getCount returns 0 and getScoreAt returns null.
		this.scores = null;
		this.inflater = null;
		this.context = null;
	}
}
