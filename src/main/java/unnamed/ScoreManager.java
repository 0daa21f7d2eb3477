/*
 * Stores, reads and deletes per-level puzzle scores in the Scores table through the PuzzleDatabase
 * singleton, and reports a finished game to the game-services leaderboards and achievements.
 * saveScore inserts one ScoreRecord inside a transaction; getScores turns the rows for a level
 * into records tagged with their row position, which getBestScore and getTopIndex sort with
 * ScoreSorter.ScoreComparator to pick a best entry. The database methods are synchronized on the
 * class, so calls from different threads run one at a time. submitToGameServices works only on the
 * record passed in and reads no stored scores.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.valsalio.picture.puzzle.R;
import com.google.android.gms.games.AchievementsClient;
import com.google.android.gms.games.LeaderboardsClient;

import java.util.ArrayList;
import java.util.Collections;

public class ScoreManager {

	/**
	 * Returns true only when the row was inserted and the transaction marked successful; a failure
	 * while opening the database or looking up the columns returns false before any insert.
	 */
	public synchronized static boolean saveScore(Context context,
			ScoreRecord scorerecord) {
		SQLiteDatabase db;
		DatabaseUtils.InsertHelper inserter;
		int levelColumnIndex;
		int timeColumnIndex;
		int secondsColumnIndex;
		int movesColumnIndex;
		int hintColumnIndex;
		try {
			PuzzleDatabase pdb = PuzzleDatabase.getInstance(context);
			db = pdb.getDatabase();
			// The insert runs in its own transaction, so endTransaction in the finally block
			// commits only after setTransactionSuccessful; a failure in between rolls the insert
			// back.
			db.beginTransaction();

			inserter = new DatabaseUtils.InsertHelper(db, "Scores");
			// get the index of each column to make it faster to insert
			// multiple entries
			levelColumnIndex = inserter.getColumnIndex("level");
			timeColumnIndex = inserter.getColumnIndex("time");
			secondsColumnIndex = inserter.getColumnIndex("seconds");
			movesColumnIndex = inserter.getColumnIndex("moves");
			hintColumnIndex = inserter.getColumnIndex("hint_taken");
		} catch (Exception e) {
			return false;
		}

		boolean result = false;
		try {
			// Locking is turned off only for this insert and turned back on in the finally block,
			// before the transaction ends.
			db.setLockingEnabled(false);
			inserter.prepareForInsert();

			// insert code
			inserter.bind(levelColumnIndex, scorerecord.getLevel());
			inserter.bind(timeColumnIndex, scorerecord.getTime());
			inserter.bind(secondsColumnIndex, scorerecord.getSeconds());
			inserter.bind(movesColumnIndex, scorerecord.getMoves());
			inserter.bind(hintColumnIndex, scorerecord.getHintTaken());
			inserter.execute();
			db.setTransactionSuccessful();

			result = true;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Cleanup errors are swallowed so the method still returns the insert's outcome.
			try {
				if (null != inserter) {
					inserter.close();
				}
				db.setLockingEnabled(true);
				db.endTransaction();
			} catch (Exception e) {
				// IGNORE
			}
		}
		return result;
	}

	/**
	 * Removes every row for the level; returns true only if at least one row was deleted, so a
	 * level with no scores gives false.
	 */
	public synchronized static boolean deleteLevelScores(Context context,
			String level) {
		PuzzleDatabase pdb = PuzzleDatabase.getInstance(context);
		String whereClause = "level=?";
		int rowCount = pdb.delete("Scores", whereClause, new String[] { String.valueOf(level) });
		return rowCount > 0;
	}

	/**
	 * Returns null when the level has no rows. Sorting runs on a copy so the list from getScores
	 * keeps its database order; the result is the first element after sorting with the comparator
	 * built with true.
	 */
	public synchronized static ScoreRecord getBestScore(Context context,
			String level) {
		ScoreRecord result = null;
		ArrayList<ScoreRecord> list = ScoreManager.getScores(context, level);
		if (list != null) {
			ArrayList<ScoreRecord> sortedList = new ArrayList<ScoreRecord>(list);
			Collections.sort(sortedList, new ScoreSorter.ScoreComparator(true));
			if (null != sortedList) {
				result = sortedList.get(0);
			}
		}
		return result;
	}

	/**
	 * Returns null, not an empty list, when no rows match, so callers must check for null. Each
	 * record's index is its position in cursor order from 0, so three rows get 0, 1 and 2.
	 */
	public synchronized static ArrayList<ScoreRecord> getScores(
			Context context, String level) {
		ArrayList<ScoreRecord> reuslt = null;
		String whereClause = "level=?";
		PuzzleDatabase pdb = PuzzleDatabase.getInstance(context);
		Cursor cursor = pdb.query("Scores", null, whereClause, new String[] { String.valueOf(level) }, null,
				null, null);
		if (cursor != null) {
			if (cursor.getCount() > 0) {
				reuslt = new ArrayList<ScoreRecord>();
				// The cursor starts before the first row, so it is moved onto row 0 before the
				// loop and advanced after each record is read.
				cursor.moveToFirst();
				for (int i = 0; i < cursor.getCount(); i++) {
					ScoreRecord record = new ScoreRecord();

					int levelColumnIndex = cursor.getColumnIndex("level");
					int timeColumnIndex = cursor.getColumnIndex("time");
					int secondsColumnIndex = cursor.getColumnIndex("seconds");
					int movesColumnIndex = cursor.getColumnIndex("moves");
					int hintColumnIndex = cursor.getColumnIndex("hint_taken");

					String level1 = cursor.getString(levelColumnIndex);
					String time = cursor.getString(timeColumnIndex);
					String seconds = cursor.getString(secondsColumnIndex);
					String moves = cursor.getString(movesColumnIndex);
					String hintTaken = cursor.getString(hintColumnIndex);

					record.setLevel(level1);
					record.setTime(time);
					record.setSeconds(seconds);
					record.setMoves(moves);
					record.setHintTaken(hintTaken);
					record.setIndex(i);

					reuslt.add(record);
					cursor.moveToNext();
				}
			}
			cursor.close();
		}
		return reuslt;
	}

	/**
	 * Sorts a copy the same way getBestScore does and returns the first element's stored index,
	 * which points back into the caller's unsorted list; the list must hold at least one record,
	 * since get(0) on an empty copy throws.
	 */
	public synchronized static int getTopIndex(ArrayList<ScoreRecord> list) {
		ArrayList<ScoreRecord> sortedList = new ArrayList<ScoreRecord>(list);
		Collections.sort(sortedList, new ScoreSorter.ScoreComparator(true));
		if (null != sortedList) {
			return sortedList.get(0).getIndex();
		} else {
			return 0;
		}

	}

	/**
	 * Does nothing unless available is true. The score is 1,000,000 times factor, divided by whole
	 * seconds times moves, then scaled per level and capped.
	 */
	public static void submitToGameServices(Context context,
											LeaderboardsClient leaderboardsClient,
											AchievementsClient achievementsClient,
											ScoreRecord gameScoreRecord,
											boolean available,
											int totalLevelsFinished) {
		if(available) {
			float score = 1000000f;
			float factor = 1f;

			// A hint halves the score: factor goes from 1 to 0.5.
			if("true".equalsIgnoreCase(gameScoreRecord.getHintTaken())){
				factor /= 2f;
			}

			long moves = -1;
			long elapsedMillis = -1;
			long elapsedSeconds=-1;

			try {

				moves = Long.parseLong(gameScoreRecord.getMoves());
				elapsedMillis  = Long.parseLong(gameScoreRecord.getSeconds());
				// The record's seconds field holds milliseconds; elapsedSeconds is whole seconds, for
				// example 95400 gives 95.
				elapsedSeconds = elapsedMillis /1000;
			}catch(Exception e){
				// On a parse failure elapsedSeconds keeps -1, so the "> 0" checks below unlock no time
				// achievement.
				moves = -1;
				elapsedMillis = -1;
			}

			System.out.println("before params to send"
					+ " moves= " + moves
					+ " seconds=" + elapsedMillis
					+ " factor="+ (factor*score)
					+ " final score = " + ((1f/(elapsedMillis*moves))*(factor*score)));


			// elapsedMillis/1000 is integer division, so 95400 ms and 50 moves give 95 * 50 = 4750
			// and baseScore = 1000000 / 4750, about 210.5, or about 105.3 with a hint. Under 1000
			// ms the divisor is 0 and the float division gives Infinity.
			float baseScore = (factor*score)* (1f/((elapsedMillis/1000)*moves));

			System.out.println("after easy score params to send"
					+ " moves= " + moves
					+ " seconds=" + elapsedMillis
					+ " factor="+ (baseScore)
					+ " score="+((long)(baseScore*.33f)));

	        // Every reported game first increments each of the six progress achievements by one,
	        // whatever the level. An exception from any call in this block skips all later
	        // submissions, and the catch only logs it.
	        try {

				achievementsClient.increment(
						context.getString(R.string.achievement_beginner_player), 1);

				achievementsClient.increment(
						context.getString(R.string.achievement_great_player), 1);

				achievementsClient.increment(
						context.getString(R.string.achievement_solved_15_levels), 1);

				achievementsClient.increment(
						context.getString(R.string.achievement_solved_20_levels), 1);

				achievementsClient.increment(
						context.getString(R.string.achievement_solved_30_levels), 1);

				achievementsClient.increment(
						context.getString(R.string.achievement_solved_50_levels), 1);

	        	// At most one of the three level branches runs, since each compares the level to a
	        	// different string ignoring case; a level matching none submits no leaderboard
	        	// values.
	        	if("easy_level".equalsIgnoreCase(gameScoreRecord.getLevel())){

					// Scaled by 0.7 and capped at 1,000,000; an infinite baseScore is cast to
					// Long.MAX_VALUE and then capped.
					long levelScore = (long)(baseScore*.7f);
					if(levelScore>1000000){
						levelScore = 1000000l;
					}

					// Each level submits three leaderboard values: the capped score, the raw
					// elapsed milliseconds and the move count.
					leaderboardsClient.submitScore(
							context.getString(R.string.leaderboard_easy_level_score),
							levelScore);
					leaderboardsClient.submitScore(
							context.getString(R.string.leaderboard_easy_level_finish_time),
							elapsedMillis);
					leaderboardsClient.submitScore(
							context.getString(R.string.leaderboard_easy_level_moves),
							moves);

	        		// The time thresholds are checked independently, so a faster time unlocks
	        		// every looser tier too: 45 seconds on easy unlocks the 90- and 60-second
	        		// achievements but not the 30-second one.
	        		if(elapsedSeconds<=90 && elapsedSeconds >0){
	        			achievementsClient.unlock(
	        					context.getString(R.string.achievement_less_than_90_seconds_for_easy_level));
	        		}

	        		if(elapsedSeconds<=60 && elapsedSeconds >0){
	        			achievementsClient.unlock(
	        					context.getString(R.string.achievement_less_than_60_seconds_for_easy_level));
	        		}

	        		if(elapsedSeconds<=30 && elapsedSeconds >0){
	        			achievementsClient.unlock(
	        					context.getString(R.string.achievement_less_than_30_seconds_for_easy_level));
	        		}
	        	}

	        	if("medium_levelD".equalsIgnoreCase(gameScoreRecord.getLevel())){

					// Medium scales baseScore by 4: the 210.5 example gives 842, well under the
					// 1,000,000 cap.
					long levelScore = (long)(baseScore*4f);
					if(levelScore>1000000){
						levelScore = 1000000l;
					}

					leaderboardsClient.submitScore(
							context.getString(R.string.leaderboard_medium_level_score),
							levelScore);

					leaderboardsClient.submitScore(
							context.getString(R.string.leaderboard_medium_level_finish_time),
							elapsedMillis);

					leaderboardsClient.submitScore(
							context.getString(R.string.leaderboard_medium_level_moves),
							moves);

	        		if(elapsedSeconds<=180 && elapsedSeconds >0){
	        			achievementsClient.unlock(
	        					context.getString(R.string.achievement_only_3_minutes_for_medium_level));
	        		}

	        		if(elapsedSeconds<=120 && elapsedSeconds >0){
	        			achievementsClient.unlock(
	        					context.getString(R.string.achievement_only_2_minutes_for_medium_level));
	        		}

	        		if(elapsedSeconds<=60 && elapsedSeconds >0){
	        			achievementsClient.unlock(
	        					context.getString(R.string.achievement_less_than_1_minute_for_medium_level));
	        		}
	        	}

	        	if("hard_level".equalsIgnoreCase(gameScoreRecord.getLevel())){

					// Hard scales by 8, so the same example gives 1684; hard also has four time
					// tiers, from 240 down to 60 seconds.
					long levelScore = (long)(baseScore*8f);
					if(levelScore>1000000){
						levelScore = 1000000l;
					}

					leaderboardsClient.submitScore(
							context.getString(R.string.leaderboard_hard_level_score),
							levelScore);

					leaderboardsClient.submitScore(
							context.getString(R.string.leaderboard_hard_level_finish_time),
							elapsedMillis);

					leaderboardsClient.submitScore(
							context.getString(R.string.leaderboard_hard_level_moves),
							moves);

	        		if(elapsedSeconds<=240 && elapsedSeconds >0){
	        			achievementsClient.unlock(
	        					context.getString(R.string.achievement_only_4_minutes_for_hard_level));
	        		}

	        		if(elapsedSeconds<=180 && elapsedSeconds >0){
	        			achievementsClient.unlock(
	        					context.getString(R.string.achievement_only_3_minutes_for_hard_level));
	        		}

	        		if(elapsedSeconds<=90 && elapsedSeconds >0){
	        			achievementsClient.unlock(
	        					context.getString(R.string.achievement_only_1_5_minutes_for_hard_level));
	        		}

	        		if(elapsedSeconds<=60 && elapsedSeconds >0){
	        			achievementsClient.unlock(
	        					context.getString(R.string.achievement_less_than_1_minute_for_hard_level));
	        		}
	        	}

			}catch(Exception e){
				Log.e("Cloude", "Failed to send scores and achievements to Google Game Center",e);
			}
		}
	}
}
