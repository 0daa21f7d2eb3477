/*
 * Runs one sliding-puzzle game: it builds or restores an N x N board of Tile objects, where N is
 * the difficulty level, cuts the chosen photo into matching bitmaps, and lets a tap move a tile
 * next to the empty place into it. tiles records which home tile sits at each board index, and
 * emptyLocation is the blank's index, also kept in SettingsPrefs. Moves and the elapsed clock
 * survive a rotation through onSaveInstanceState. Once every tile sits at its home index, onSolved
 * stops the timer, stores a ScoreRecord, reports it to Google Play Games and shows a result dialog
 * that ends the activity.
 */
package com.valsalio.picture.puzzle.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.valsalio.picture.puzzle.BaseActivity;
import com.valsalio.picture.puzzle.R;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.games.AchievementsClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.LeaderboardsClient;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Random;

import unnamed.AppUtils;
import unnamed.BoardState;
import unnamed.PhotoManager;
import unnamed.ScoreManager;
import unnamed.ScoreRecord;
import unnamed.SettingsPrefs;

/**
 * The sliding puzzle: the chosen photo cut into N x N tiles with the last place empty, shuffled
 * by legal moves; a tap on a tile beside the empty place slides it there.
 */
public class SlidePuzzleActivity extends BaseActivity {
    /**
     * Bundle keys for the board, the move count and the elapsed milliseconds; onCreate reads back
     * what onSaveInstanceState writes under them.
     */
    private static final String KEY_BOARD = "board_state";
    private static final String KEY_MOVES = "moves";
    private static final String KEY_ELAPSED = "elapsed_millis";

    private Context context;
    private GridLayout boardGrid;
    private TextView movesView;
    private TextView timeView;
    private ImageView hintView;
    private AlertDialog resultDialog;
    private AchievementsClient achievementsClient;
    private LeaderboardsClient leaderboardsClient;

    private int size;
    /**
     * tiles[i] is the tile now at board index i. Because the blank only ever swaps with a
     * neighbour, the tile at emptyLocation is always the one whose home is the last index.
     */
    private Tile[] tiles;
    private ImageView[] tileViews;
    /**
     * Indexed by home index, so tileBitmaps[tiles[i].getHomeIndex()] is the picture for board
     * index i.
     */
    private Bitmap[] tileBitmaps;
    private int emptyLocation;
    private int moves;
    private boolean hintTaken;
    private boolean solved;
    // Elapsed time before this instance (a rotation), and when this instance started counting.
    private long elapsedBefore;
    private long startTime;

    /**
     * Bound to the main looper so updateTime can touch timeView; the runnable reposts itself every
     * second until onSolved or onDestroy removes it.
     */
    private final Handler timerHandler = new Handler(Looper.getMainLooper());
    private final Runnable timerRunnable = new Runnable() {
        @Override
        public void run() {
            updateTime();
            timerHandler.postDelayed(this, 1000);
        }
    };

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.slide_puzzle_layout);
        context = this;
        bindViews();
        // The hint setting is read when the activity is created and goes into the score record as
        // hintTaken.
        hintTaken = SettingsPrefs.isShowHintEnabled(context);
        BoardState state = bundle == null ? null : (BoardState) bundle.getSerializable(KEY_BOARD);
        if (state != null) {
            // Back from a rotation: the same board, moves and time.
            size = state.getWidth();
            tiles = state.getTiles();
            // The blank's index is not part of BoardState, so it comes from SettingsPrefs, where
            // shuffle and each move store it.
            emptyLocation = SettingsPrefs.getEmptyLocation(context);
            moves = bundle.getInt(KEY_MOVES);
            elapsedBefore = bundle.getLong(KEY_ELAPSED);
        } else {
            // A new game starts with the tiles in home order and the blank at the last index, e.g.
            // level 4 gives 16 tiles and emptyLocation 15, before shuffle mixes them.
            size = SettingsPrefs.getDifficultyLevel(context);
            tiles = new Tile[size * size];
            for (int i = 0; i < tiles.length; i++) {
                tiles[i] = new Tile(i);
            }
            emptyLocation = tiles.length - 1;
            shuffle(new Random());
        }
        // Recomputed rather than saved: a restored board in solved order means the result dialog
        // was showing before the rotation.
        solved = isSolved();
        cutPhoto();
        buildBoard();
        // startTime marks this instance's start; getElapsedMillis adds the time since then to
        // elapsedBefore, which is 0 for a new game.
        startTime = SystemClock.elapsedRealtime();
        if (solved) {
            // Rotated while the result was showing.
            showResult();
        } else {
            timerHandler.post(timerRunnable);
        }
    }

    private void bindViews() {
        boardGrid = (GridLayout) findViewById(R.id.puzzle_board_grid);
        movesView = (TextView) findViewById(R.id.puzzle_moves_textview);
        timeView = (TextView) findViewById(R.id.puzzle_time_textview);
        hintView = (ImageView) findViewById(R.id.puzzle_hint_imageview);
    }

    /**
     * Moves the empty place at random among its neighbours, so the board stays solvable.
     */
    private void shuffle(Random random) {
        int previous = -1;
        // Makes at least 20 moves per tile, 180 for 3 x 3, and keeps going while the board happens
        // to be back in order, so a new game never starts solved.
        for (int i = 0; i < tiles.length * 20 || isSolved(); i++) {
            ArrayList<Integer> neighbours = new ArrayList<Integer>();
            for (int index = 0; index < tiles.length; index++) {
                // Stepping straight back would undo the last move.
                if (index != previous && isBesideEmpty(index)) {
                    neighbours.add(index);
                }
            }
            // When size is at least 2 the blank has two or more neighbours, so excluding previous
            // still leaves one to choose from.
            int next = neighbours.get(random.nextInt(neighbours.size()));
            AppUtils.swapElements(tiles, next, emptyLocation);
            previous = emptyLocation;
            emptyLocation = next;
        }
        // Saved so that a rotation can restore the blank's position.
        SettingsPrefs.setEmptyLocation(context, emptyLocation);
    }

    private boolean isBesideEmpty(int index) {
        int row = index / size, column = index % size;
        int emptyRow = emptyLocation / size, emptyColumn = emptyLocation % size;
        // A Manhattan distance of 1 means directly above, below, left or right. In a 4 x 4 board,
        // index 6 (row 1, column 2) is beside 2, 5, 7 and 10, while 3 and 4 are not neighbours:
        // their rows differ by 1 and their columns by 3.
        return Math.abs(row - emptyRow) + Math.abs(column - emptyColumn) == 1;
    }

    private boolean isSolved() {
        for (int i = 0; i < tiles.length; i++) {
            if (tiles[i].getHomeIndex() != i) {
                return false;
            }
        }
        return true;
    }

    private void cutPhoto() {
        int screenHeight = getResources().getDisplayMetrics().heightPixels;
        // The board is square, inside the screen's margins, and leaves room for the counters
        // and the hint when the screen is wide.
        int boardSize = Math.min(AppUtils.getScreenWidth(context) * 9 / 10, screenHeight / 2);
        // The board is rounded down to a multiple of size so every tile has the same whole-pixel
        // width and the tiles cover the scaled photo exactly, e.g. 970 with size 4 gives tiles of
        // 242 and a board of 968.
        int tileSize = boardSize / size;
        boardSize = tileSize * size;
        // The saved photo position indexes PhotoManager's list of drawable ids.
        int photoId = PhotoManager.getInstance().getPhotoIds().get(SettingsPrefs.getPhotoPosition(context));
        Bitmap photo = AppUtils.decodeSampledBitmap(context, photoId, boardSize, boardSize);
        // Scaling to exactly boardSize keeps every createBitmap below inside the photo, whatever
        // size the sampled decode returned.
        photo = Bitmap.createScaledBitmap(photo, boardSize, boardSize, true);
        tileBitmaps = new Bitmap[tiles.length];
        for (int i = 0; i < tiles.length; i++) {
            // Home index i is cut from row i / size and column i % size, the same row-major layout
            // that isBesideEmpty and isSolved use.
            tileBitmaps[i] = Bitmap.createBitmap(photo, (i % size) * tileSize, (i / size) * tileSize,
                    tileSize, tileSize);
        }
        if (hintTaken) {
            hintView.setImageBitmap(photo);
        } else {
            // Without a hint, the whole hint area is hidden, not only the image.
            findViewById(R.id.puzzle_hint_layout).setVisibility(View.GONE);
        }
    }

    private void buildBoard() {
        boardGrid.setColumnCount(size);
        tileViews = new ImageView[tiles.length];
        // All tiles share the width computed in cutPhoto.
        int tileSize = tileBitmaps[0].getWidth();
        for (int i = 0; i < tiles.length; i++) {
            // Each view keeps a fixed board index; tiles move between indexes, not views, so a
            // listener never needs updating.
            final int index = i;
            ImageView tileView = new ImageView(context);
            GridLayout.LayoutParams params = new GridLayout.LayoutParams();
            params.width = tileSize;
            params.height = tileSize;
            tileView.setLayoutParams(params);
            // A pixel of padding shows the board's colour between the tiles.
            tileView.setPadding(1, 1, 1, 1);
            tileView.setScaleType(ImageView.ScaleType.FIT_XY);
            tileView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onTileClicked(index);
                }
            });
            tileViews[i] = tileView;
            boardGrid.addView(tileView);
        }
        showBoard();
    }

    private void showBoard() {
        for (int i = 0; i < tiles.length; i++) {
            // The empty place stays blank until the puzzle is solved.
            if (i == emptyLocation && !solved) {
                tileViews[i].setImageDrawable(null);
            } else {
                // Once solved, the blank's own piece is drawn too, completing the photo.
                tileViews[i].setImageBitmap(tileBitmaps[tiles[i].getHomeIndex()]);
            }
        }
        movesView.setText(getString(R.string.game_moves, moves));
        updateTime();
    }

    private void onTileClicked(int index) {
        // A tile that is not beside the empty place does not move.
        if (solved || !isBesideEmpty(index)) {
            return;
        }
        // The tapped tile and the blank swap places. For example, in a 3 x 3 board with the blank
        // at 8, tapping 5 or 7 moves that tile into 8 and leaves the blank at the tapped index.
        AppUtils.swapElements(tiles, index, emptyLocation);
        emptyLocation = index;
        SettingsPrefs.setEmptyLocation(context, emptyLocation);
        moves++;
        if (SettingsPrefs.isSoundEnabled(context)) {
            AppUtils.playSound(context, R.raw.tile_move, 1, false);
        }
        if (SettingsPrefs.isVibrateEnabled(context)) {
            // AppUtils keeps the vibrator service, so it is looked up from the application.
            AppUtils.vibrate(getApplicationContext(), 50);
        }
        if (isSolved()) {
            // The clock stops at the last move.
            elapsedBefore = getElapsedMillis();
            // Set only after elapsedBefore is read, since getElapsedMillis returns elapsedBefore
            // unchanged once solved is true.
            solved = true;
        }
        showBoard();
        if (solved) {
            onSolved();
        }
    }

    private long getElapsedMillis() {
        // While playing, elapsed time is the time before this instance plus the time since
        // startTime. Once solved it is the frozen elapsedBefore, so the dialog and the record show
        // the time of the last move.
        return solved ? elapsedBefore : elapsedBefore + (SystemClock.elapsedRealtime() - startTime);
    }

    private static String formatTime(long millis) {
        long seconds = millis / 1000;
        // For example, 125000 ms gives 125 s, shown as 02:05; minutes are not capped at 59.
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    private void updateTime() {
        timeView.setText(getString(R.string.game_time, formatTime(getElapsedMillis())));
    }

    private static String levelKey(int level) {
        // The keys the score screens read: 3 easy, 4 medium, 5 hard.
        switch (level) {
            case 4:
                return "medium_levelD";
            case 5:
                return "hard_level";
            default:
                return "easy_level";
        }
    }

    private void onSolved() {
        timerHandler.removeCallbacks(timerRunnable);
        // This raw millisecond count is what is stored through setSeconds, and ScoreSorter
        // compares it as a long.
        long elapsed = getElapsedMillis();
        String time = formatTime(elapsed);
        ScoreRecord record = new ScoreRecord();
        record.setLevel(levelKey(size));
        record.setTime(time);
        record.setSeconds(String.valueOf(elapsed));
        record.setMoves(String.valueOf(moves));
        record.setHintTaken(String.valueOf(hintTaken));
        ScoreManager.saveScore(context, record);
        if (SettingsPrefs.isSoundEnabled(context)) {
            AppUtils.playSound(context, 0, 3, false);
        }
        // Called after saveScore, so the finished count built in submitScore includes this game.
        submitScore(record);
        showResult();
    }

    private void showResult() {
        String message = getString(hintTaken ? R.string.game_solved_hint_message : R.string.game_solved_message,
                formatTime(getElapsedMillis()), moves);
        // The dialog cannot be cancelled, so only OK closes it, and that finishes the activity.
        // The field lets onDestroy dismiss the dialog if the activity goes away while it is
        // showing.
        resultDialog = new AlertDialog.Builder(context)
                .setTitle(R.string.game_solved_title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                })
                .show();
    }

    private void submitScore(ScoreRecord record) {
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(context);
        boolean signedIn = account != null;
        // Without a signed-in account both clients stay null and signedIn false is passed on.
        if (signedIn) {
            achievementsClient = Games.getAchievementsClient(this, account);
            leaderboardsClient = Games.getLeaderboardsClient(this, account);
        }
        int finished = 0;
        // Counts the games saved at every level, e.g. 2 easy and 1 hard records make 3; a level
        // whose list is null adds 0.
        for (int level = 3; level <= 5; level++) {
            ArrayList<ScoreRecord> scores = ScoreManager.getScores(context, levelKey(level));
            finished += scores == null ? 0 : scores.size();
        }
        ScoreManager.submitToGameServices(context, leaderboardsClient, achievementsClient, record,
                signedIn, finished);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        BoardState state = new BoardState();
        state.setWidth(size);
        state.setHeight(size);
        // Only the size and the tile order are saved: emptyLocation travels through SettingsPrefs,
        // and the bitmaps are cut again on restore.
        state.setTiles(tiles);
        outState.putSerializable(KEY_BOARD, state);
        outState.putInt(KEY_MOVES, moves);
        // Once solved, this is the frozen time; otherwise it includes the current run and becomes
        // the next instance's elapsedBefore.
        outState.putLong(KEY_ELAPSED, getElapsedMillis());
    }

    @Override
    public void onDestroy() {
        // Stops the self-reposting timer so it does not update this activity after destruction,
        // and dismisses any result dialog so its window is not leaked.
        timerHandler.removeCallbacks(timerRunnable);
        if (resultDialog != null) {
            resultDialog.dismiss();
            resultDialog = null;
        }
        super.onDestroy();
    }
}
