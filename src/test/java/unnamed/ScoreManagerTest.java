package unnamed;

import android.content.Context;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.games.AchievementsClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.LeaderboardsClient;
import com.valsalio.picture.puzzle.AppFixtures;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ScoreManagerTest {
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Both clients are replaced on every submit call, so each assertion sees only what the latest
     * submission sent, never a total across calls.
     */
    private AchievementsClient achievements;
    private LeaderboardsClient leaderboards;

    @Before
    public void freshDatabase() throws Exception {
        // Every test starts with no saved scores, so the best-score and index checks see only the
        // records saved here.
        AppFixtures.freshDatabase();
    }

    @Test
    public void bestScoreIsTheShortestTime() {
        // Elapsed milliseconds are compared as numbers ("9000" is shorter than "55000"); an unreadable time comes last.
        AppFixtures.saveScore(app, "hard_level", "01:40", 100000, 40, false);
        AppFixtures.saveScore(app, "hard_level", "00:09", 9000, 12, false);
        AppFixtures.saveScore(app, "hard_level", "00:55", 55000, 31, true);
        ScoreRecord broken = new ScoreRecord();
        broken.setLevel("hard_level");
        broken.setSeconds("");
        ScoreManager.saveScore(app, broken);

        assertEquals("00:09", ScoreManager.getBestScore(app, "hard_level").getTime());
        // getTopIndex points at the shortest time in the list getScores returns. 00:09 was the
        // second record saved and comes back at index 1.
        assertEquals(1, ScoreManager.getTopIndex(ScoreManager.getScores(app, "hard_level")));
        assertNull(ScoreManager.getBestScore(app, "easy_level"));
    }

    /**
     * millis is stored in the seconds field as milliseconds (25000 for 25 s), and the hint as the
     * text "true" or "false".
     */
    private void submit(String level, long millis, String moves, boolean hint, boolean signedIn) {
        GoogleSignInAccount account = new GoogleSignInAccount("Ann");
        achievements = Games.getAchievementsClient(app, account);
        leaderboards = Games.getLeaderboardsClient(app, account);
        ScoreRecord record = new ScoreRecord();
        record.setLevel(level);
        record.setSeconds(Long.toString(millis));
        record.setMoves(moves);
        record.setHintTaken(Boolean.toString(hint));
        ScoreManager.submitToGameServices(app, leaderboards, achievements, record, signedIn, 1);
    }

    @Test
    public void submissionFollowsLevelAndTimeThresholds() {
        // 25 s on easy passes all three time limits (90, 60 and 30 s). The score 2800 goes to the
        // easy-level leaderboards along with the 25000 ms time and the 10 moves.
        submit("easy_level", 25000, "10", false, true);
        assertEquals(List.of("achievement_less_than_90_seconds_for_easy_level", "achievement_less_than_60_seconds_for_easy_level",
                "achievement_less_than_30_seconds_for_easy_level"), achievements.unlocked);
        assertEquals(Map.of("leaderboard_easy_level_score", 2800L, "leaderboard_easy_level_finish_time", 25000L,
                "leaderboard_easy_level_moves", 10L), leaderboards.scores);
        // This submission increments six achievements by one step each.
        assertEquals(6, achievements.increments.size());
        assertTrue(achievements.increments.values().stream().allMatch(steps -> steps == 1));

        // Whole seconds count: 90.9 s is still within 90 s, 91 s is not.
        submit("easy_level", 90900, "10", false, true);
        assertEquals(List.of("achievement_less_than_90_seconds_for_easy_level"), achievements.unlocked);
        submit("easy_level", 91000, "10", false, true);
        assertEquals(List.of(), achievements.unlocked);

        // The level name medium_levelD is still sent to the medium leaderboards. 120 s meets the
        // 2-minute limit exactly and unlocks both the 3- and 2-minute achievements.
        submit("medium_levelD", 120000, "50", false, true);
        assertEquals(List.of("achievement_only_3_minutes_for_medium_level", "achievement_only_2_minutes_for_medium_level"),
                achievements.unlocked);
        assertEquals(Long.valueOf(666), leaderboards.scores.get("leaderboard_medium_level_score"));

        // A hint halves the score.
        submit("hard_level", 90000, "100", true, true);
        // 90 s meets the 1.5-minute limit exactly, so on hard, as on medium, a time equal to the
        // limit still counts.
        assertEquals(List.of("achievement_only_4_minutes_for_hard_level", "achievement_only_3_minutes_for_hard_level",
                "achievement_only_1_5_minutes_for_hard_level"), achievements.unlocked);
        assertEquals(Long.valueOf(444), leaderboards.scores.get("leaderboard_hard_level_score"));

        // Under a second the score is capped and no time achievement is given; unreadable moves give none either.
        submit("easy_level", 800, "3", false, true);
        assertEquals(Long.valueOf(1000000), leaderboards.scores.get("leaderboard_easy_level_score"));
        assertEquals(List.of(), achievements.unlocked);
        // 30 s is within every hard-level limit that 90 s met, so the empty list here comes from
        // the moves text not being a number.
        submit("hard_level", 30000, "many", false, true);
        assertEquals(List.of(), achievements.unlocked);

        // When signed out, nothing reaches either client: no increments and no leaderboard scores.
        submit("easy_level", 25000, "10", false, false);
        assertTrue(achievements.increments.isEmpty() && leaderboards.scores.isEmpty());
    }
}
