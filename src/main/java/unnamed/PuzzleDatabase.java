/*
 * Keeps one process-wide SQLiteOpenHelper for the score database and holds a writable connection
 * that delete and query pass straight through to. getInstance builds the helper on first use, and
 * the constructor opens the database at once, which runs onCreate on a fresh install.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class PuzzleDatabase extends SQLiteOpenHelper {

	public static int DATABASE_VERSION =  1;

	private static PuzzleDatabase instance= null;
	private SQLiteDatabase database;
	private PuzzleDatabase(Context context) {
		super(context, "photopuzzle.db", null, DATABASE_VERSION);
		this.database = this.getWritableDatabase();

	}

	public SQLiteDatabase getDatabase(){
		return database;
	}




	public static PuzzleDatabase getInstance(Context context) {
		 if(instance ==null){
			 instance = new PuzzleDatabase(context);
		 }
		 // A connection closed elsewhere is reopened here, so callers of getInstance get an open
		 // database.
		 if(!instance.database.isOpen()){
			 instance.database = instance.getWritableDatabase();
		 }

		return instance;
	}
	/**
	 * Creates the "Scores" table that ScoreManager reads and writes; every column is read as text.
	 */
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS Scores (level TEXT, time TEXT, seconds TEXT, moves TEXT, hint_taken TEXT)");
	}


	/**
	 * Because onCreate uses IF NOT EXISTS, an upgrade leaves an existing Scores table and its rows
	 * unchanged.
	 */
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		onCreate(db);
	}

	public int delete(String tableName,String whereClause,String[] params){
		return database.delete(tableName, whereClause, params);
	}

	public Cursor query(String table, String[] columns, String selection, String[] selectionArgs, String groupBy, String having, String orderBy){
		return database.query(table, columns, selection, selectionArgs, groupBy, having, orderBy);
	}

}
