/*
 * Robolectric tests for the sliding-puzzle screen: tile taps with sound and vibration, solving
 * from a saved near-solved board, keeping state across rotation, and shuffles at each difficulty.
 * Every MediaPlayer data source is recorded through a shadow hook, so a sound is checked by the
 * raw resource offset it was given. The board is read from the saved instance state under
 * "board_state" as each place's home index. Reflection reaches the activity's leaderboard client
 * and AppUtils' static media player.
 */
package com.valsalio.picture.puzzle.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Looper;
import android.os.Vibrator;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.games.LeaderboardsClient;
import com.valsalio.picture.puzzle.R;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVibrator;
import org.robolectric.shadows.util.DataSource;

import unnamed.AppUtils;
import unnamed.BoardState;
import unnamed.ScoreManager;
import unnamed.ScoreRecord;
import unnamed.SettingsPrefs;

@RunWith(RobolectricTestRunner.class)
public class SlidePuzzleActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Every data source handed to a MediaPlayer, in the order given, filled by the provider set in
     * recordSounds.
     */
    private final List<DataSource> sounds = new ArrayList<>();

    @Before
    public void recordSounds() {
        // A raw sound is known by its offset in the resource package.
        DataSource.setFileDescriptorTransform((fd, offset) -> "raw@" + offset);
        // Each recorded medium reports a 500 ms duration and no preparation delay, so it can be
        // prepared and played at once.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            sounds.add(source);
            return new ShadowMediaPlayer.MediaInfo(500, 0);
        });
    }

    @Test
    public void tapBesideEmptySlidesTileWithSoundAndVibration() throws Exception {
        // With default settings the board is 3 x 3, so it has 9 tile views.
        SlidePuzzleActivity activity = Robolectric.buildActivity(SlidePuzzleActivity.class).setup().get();
        GridLayout board = activity.findViewById(R.id.puzzle_board_grid);
        TextView movesView = activity.findViewById(R.id.puzzle_moves_textview);
        assertEquals(9, board.getChildCount());
        int empty = SettingsPrefs.getEmptyLocation(context);
        // A horizontal neighbour of the empty place: the left one unless the empty place is in
        // column 0, else the right one. Empty 8 gives 7, and empty 3 gives 4.
        int beside = empty % 3 > 0 ? empty - 1 : empty + 1;
        // A corner at least two places away from the empty place.
        int far = (empty / 3 == 0 ? 6 : 0) + (empty % 3 == 0 ? 2 : 0);

        // A tap on a tile not next to the empty place changes nothing. With empty 8 (row 2, column
        // 2) the far corner is 0; with empty 0 it is 6 + 2 = 8.
        board.getChildAt(far).performClick();
        assertEquals(empty, SettingsPrefs.getEmptyLocation(context));
        assertEquals("Moves: 0", movesView.getText().toString());

        // A tap beside the empty place swaps them: the tapped place becomes empty with no image,
        // the old empty place gets an image, and one move is counted.
        board.getChildAt(beside).performClick();
        assertEquals(beside, SettingsPrefs.getEmptyLocation(context));
        assertNull(((ImageView) board.getChildAt(beside)).getDrawable());
        assertNotNull(((ImageView) board.getChildAt(empty)).getDrawable());
        assertEquals("Moves: 1", movesView.getText().toString());
        // Exactly one sound was set, the tile_move raw resource, identified by its file offset.
        assertEquals(Arrays.asList(raw(R.raw.tile_move)), sounds);
        // The player starts only once the main looper runs its prepared callback.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(player().isPlaying());
        // A move vibrates for 50 ms.
        assertEquals(50, shadowOf(context.getSystemService(Vibrator.class)).getMilliseconds());

        // With sound and vibration off the next move is silent.
        SettingsPrefs.setSoundEnabled(context, false);
        SettingsPrefs.setVibrateEnabled(context, false);
        // The vibrator shadow is reset so that 0 below means this move did not vibrate at all.
        ShadowVibrator.reset();
        // The old empty place now holds the moved tile and is next to the new empty place, so this
        // is a legal move back.
        board.getChildAt(empty).performClick();
        assertEquals("Moves: 2", movesView.getText().toString());
        // Still one recorded sound, so no player was set up for this move.
        assertEquals(1, sounds.size());
        assertEquals(0, shadowOf(context.getSystemService(Vibrator.class)).getMilliseconds());
    }

    @Test
    public void solvingSavesScorePlaysApplauseSubmitsAndShowsResult() throws Exception {
        // Signs in a player account so that solving submits a score to the leaderboard.
        GoogleSignIn.getClient(context, new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN).build());
        GoogleSignIn.getSignedInAccountFromIntent(new Intent().putExtra(GoogleSignIn.EXTRA_ACCOUNT,
                new GoogleSignInAccount("Player")));
        // PuzzleDatabase's single connection outlives a test, and with it other tests' scores.
        ScoreManager.deleteLevelScores(context, "medium_levelD");
        // Hints are on, so the saved score's hint flag must read true.
        SettingsPrefs.setShowHintEnabled(context, true);
        // Two moves from solved: the empty place went left twice on a 4 x 4 board.
        SettingsPrefs.setEmptyLocation(context, 13);
        // savedGame(4, 15, 13, 14) puts homes 15, 13 and 14 in places 13 to 15, and home 15 (16 -
        // 1) is the blank. Tapping 14 slides home 13 into place 13, then tapping 15 slides home 14
        // into place 14 and solves the board.
        SlidePuzzleActivity activity = Robolectric.buildActivity(SlidePuzzleActivity.class)
                .setup(savedGame(4, 15, 13, 14)).get();
        GridLayout board = activity.findViewById(R.id.puzzle_board_grid);

        board.getChildAt(14).performClick();
        // After the first of the two moves the board is not solved, so there is no dialog and no
        // score.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertNull(ScoreManager.getScores(context, "medium_levelD"));

        board.getChildAt(15).performClick();
        // A 4 x 4 board is scored under the medium key. The time 00:42 comes from the restored
        // 42000 ms, the seconds field holds milliseconds (42000 / 1000 = 42), moves are 10
        // restored + 2 taps = 12, and the hint flag is true.
        ScoreRecord score = ScoreManager.getScores(context, "medium_levelD").get(0);
        assertEquals(Arrays.asList("00:42", "42", "12", "true"), Arrays.asList(score.getTime(),
                String.valueOf(Long.parseLong(score.getSeconds()) / 1000), score.getMoves(), score.getHintTaken()));
        // The last sound played is applause.
        assertEquals(raw(R.raw.applause), sounds.get(sounds.size() - 1));
        Field field = SlidePuzzleActivity.class.getDeclaredField("leaderboardsClient");
        field.setAccessible(true);
        // The leaderboard client is private, so reflection reads it. The value submitted for the
        // medium finish-time board equals the score's millisecond figure.
        assertEquals(Long.valueOf(score.getSeconds()),
                ((LeaderboardsClient) field.get(activity)).scores.get("leaderboard_medium_level_finish_time"));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // The dialog's positive button finishes the activity once the looper runs the click.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void boardMovesAndTimeSurviveRotation() {
        ActivityController<SlidePuzzleActivity> controller = Robolectric.buildActivity(SlidePuzzleActivity.class).setup();
        // The screen is not locked to portrait, so switching to landscape recreates it.
        assertNotEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, controller.get().getRequestedOrientation());
        int empty = SettingsPrefs.getEmptyLocation(context);
        ((GridLayout) controller.get().findViewById(R.id.puzzle_board_grid))
                .getChildAt(empty % 3 > 0 ? empty - 1 : empty + 1).performClick();
        // Advancing the clock 65 s makes the timer read 01:05.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(65));
        List<Integer> before = boardOf(controller);

        // The landscape qualifier plus recreate() makes the activity go through save and restore,
        // as on a real rotation.
        RuntimeEnvironment.setQualifiers("+land");
        controller.recreate();
        SlidePuzzleActivity rotated = controller.get();
        assertEquals("Moves: 1", ((TextView) rotated.findViewById(R.id.puzzle_moves_textview)).getText().toString());
        assertEquals("Time: 01:05", ((TextView) rotated.findViewById(R.id.puzzle_time_textview)).getText().toString());
        // The restored board has the same home index in every place.
        assertEquals(before, boardOf(controller));
    }

    @Test
    public void shuffleIsSolvableAndNotSolvedAtEachLevel() {
        for (int level = 3; level <= 5; level++) {
            // Levels 3 to 5 give 3 x 3, 4 x 4 and 5 x 5 boards.
            SettingsPrefs.setDifficultyLevel(context, level);
            List<Integer> board = boardOf(Robolectric.buildActivity(SlidePuzzleActivity.class).setup());
            int empty = SettingsPrefs.getEmptyLocation(context);
            // The place stored as empty holds home level * level - 1, the blank tile.
            assertEquals(level * level - 1, (int) board.get(empty));
            // Every legal move swaps two places and moves the empty place by one, so the parity
            // of the permutation always equals the parity of the empty place's distance from home.
            int parity = 0;
            for (int i = 0; i < board.size(); i++) {
                for (int j = i + 1; j < board.size(); j++) {
                    parity += board.get(i) > board.get(j) ? 1 : 0;
                }
            }
            // The empty place's distance from the bottom-right corner. For level 3 with empty 0 it
            // is 2 + 2 = 4, so the inversion count must be even.
            int distance = (level - 1 - empty / level) + (level - 1 - empty % level);
            assertEquals(distance % 2, parity % 2);
            // Every home index appears once, so the shuffle is a permutation.
            assertEquals(level * level, board.stream().distinct().count());
            // The shuffle is not the solved order, which is the homes sorted ascending.
            assertNotEquals(board, sorted(board));
        }
    }

    /**
     * A sorted copy equals the solved board, where place i holds home i.
     */
    private static List<Integer> sorted(List<Integer> board) {
        List<Integer> copy = new ArrayList<>(board);
        copy.sort(null);
        return copy;
    }

    /**
     * Reads the board without touching views: it saves the instance state and lists each place's
     * home index in place order.
     */
    private static List<Integer> boardOf(ActivityController<SlidePuzzleActivity> controller) {
        Bundle state = new Bundle();
        controller.saveInstanceState(state);
        List<Integer> homes = new ArrayList<>();
        for (Tile tile : ((BoardState) state.getSerializable("board_state")).getTiles()) {
            homes.add(tile.getHomeIndex());
        }
        return homes;
    }

    /** A saved game at 00:42 after 10 moves, solved but for its last places. */
    private static Bundle savedGame(int size, int... lastHomes) {
        Tile[] tiles = new Tile[size * size];
        for (int i = 0; i < tiles.length; i++) {
            // fromEnd is negative for the leading places, which keep home i; the last places take
            // lastHomes in order. For size 4 with three homes, place 13 gives fromEnd 0 and so
            // home 15.
            int fromEnd = i - (tiles.length - lastHomes.length);
            tiles[i] = new Tile(fromEnd < 0 ? i : lastHomes[fromEnd]);
        }
        BoardState state = new BoardState();
        state.setWidth(size);
        state.setHeight(size);
        state.setTiles(tiles);
        Bundle bundle = new Bundle();
        bundle.putSerializable("board_state", state);
        // The restored count and time that the solving test expects to see in the score: 10 moves
        // and 42000 ms.
        bundle.putInt("moves", 10);
        bundle.putLong("elapsed_millis", 42000);
        return bundle;
    }

    /**
     * Builds a DataSource from the same "raw@" offset format as the transform set in recordSounds,
     * so it compares equal to a recorded one.
     */
    private DataSource raw(int id) {
        return DataSource.toDataSource("raw@" + context.getResources().openRawResourceFd(id).getStartOffset());
    }

    /**
     * The media player is a private static field of AppUtils, read by reflection to check playback
     * state.
     */
    private static MediaPlayer player() throws Exception {
        Field field = AppUtils.class.getDeclaredField("mediaPlayer");
        field.setAccessible(true);
        return (MediaPlayer) field.get(null);
    }
}
