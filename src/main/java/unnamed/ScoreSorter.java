package unnamed;

import java.util.Comparator;

/**
 * Orders score records by elapsed time (ScoreRecord seconds, in milliseconds).
 */
public class ScoreSorter {

	public static class ScoreComparator implements Comparator<ScoreRecord> {
		private final boolean ascending;

		/**
		 * Ascending puts the fastest game, the best score, first.
		 */
		public ScoreComparator(boolean ascending) {
			this.ascending = ascending;
		}

		@Override
		public int compare(ScoreRecord first, ScoreRecord second) {
			int order = Long.compare(millis(first), millis(second));
			// Long.compare only returns -1, 0 or 1, so negating it for descending order can't
			// overflow.
			return ascending ? order : -order;
		}

		private static long millis(ScoreRecord record) {
			try {
				return Long.parseLong(record.getSeconds());
			} catch (NumberFormatException e) {
				// A record without a readable time sorts after every timed one.
				return Long.MAX_VALUE;
			}
		}
	}
}
