/*
 * Checks, under Robolectric, that PooledMediaPlayer's recycle pool keeps at most five players,
 * hands them back last in, first out, and turns away a player whose state is 3.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;


import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PooledMediaPlayerTest {
    @Test
    public void poolKeepsAtMostFiveAndNeverAPlayerInState3() {
        List<PooledMediaPlayer> players = new ArrayList<>();
        for (int i = 0; i < 6; i++) {
            players.add(PooledMediaPlayer.obtain());
        }
        // Recycled first, while the pool is still empty, so only its state can keep it out of the
        // pool.
        PooledMediaPlayer busy = PooledMediaPlayer.obtain();
        busy.state = 3;
        busy.recycle();
        for (PooledMediaPlayer player : players) {
            player.recycle();
        }

        List<PooledMediaPlayer> obtained = new ArrayList<>();
        for (int i = 0; i < 5; i++) {
            obtained.add(PooledMediaPlayer.obtain());
        }
        PooledMediaPlayer fresh = PooledMediaPlayer.obtain();
        // Recycled in list order, the pool keeps players 0 to 4 and drops player 5. Obtaining
        // returns 4 first, then 3, 2, 1 and 0, so reversing gives list order back.
        Collections.reverse(obtained);
        assertEquals(players.subList(0, 5), obtained);
        assertFalse(players.contains(fresh) || fresh == busy);
    }
}
