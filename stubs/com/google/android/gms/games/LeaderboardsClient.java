// Stand-in for Play Games' leaderboards client: records the scores it is sent, by leaderboard; its screen is
// refused once the player has signed out.
package com.google.android.gms.games;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.LinkedHashMap;
import java.util.Map;

public class LeaderboardsClient {
    public static final String ACTION_SHOW_LEADERBOARDS = "com.google.android.gms.games.SHOW_LEADERBOARDS";
    Context context;
    public final Map<String, Long> scores = new LinkedHashMap<>();

    /**
     * Keeps the last score sent, unlike Play Games, which keeps the player's best.
     */
    public void submitScore(String leaderboardId, long score) {
        scores.put(leaderboardId, score);
    }

    public Task<Intent> getAllLeaderboardsIntent() {
        // Like the service, the screen is refused once the player has signed out.
        if (context != null && GoogleSignIn.getLastSignedInAccount(context) == null) {
            return Tasks.forException(new ApiException(new Status(CommonStatusCodes.SIGN_IN_REQUIRED)));
        }
        return Tasks.forResult(new Intent(ACTION_SHOW_LEADERBOARDS));
    }
}
