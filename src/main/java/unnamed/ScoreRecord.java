/*
 * Serializable value object for one finished game; every field is a string, matching the text
 * columns it is read from and written to, apart from the int index.
 */
package unnamed;

import java.io.Serializable;

/**
 * used to record a score
 */

public class ScoreRecord implements Serializable{
	private String time;
	private String seconds;
	private String level;
	private String moves;
	/**
	 * The text "true", in any letter case, marks that a hint was used; the adapter shows yes for
	 * it and the submitted score is halved.
	 */
	private String hintTaken;
	/**
	 * Row position set by ScoreManager.getScores; getTopIndex returns it to locate the best record
	 * in the unsorted list.
	 */
	private int index;

	public String getMoves() {
		return moves;
	}

	public void setMoves(String moves) {
		this.moves = moves;
	}

	public String getHintTaken() {
		return hintTaken;
	}

	public void setHintTaken(String hintTaken) {
		this.hintTaken = hintTaken;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getSeconds() {
		return seconds;
	}

	public void setSeconds(String seconds) {
		this.seconds = seconds;
	}

	public String getLevel() {
		return level;
	}

	public void setLevel(String level) {
		this.level = level;
	}

}
