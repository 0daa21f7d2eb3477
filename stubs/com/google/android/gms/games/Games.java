// Stand-in for Play Games: hands out the stand-in game clients for a signed-in account.
package com.google.android.gms.games;

import android.content.Context;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

public final class Games {
    private Games() {
    }

    /**
     * The account is ignored here, while the library's client acts for that account.
     */
    public static AchievementsClient getAchievementsClient(Context context, GoogleSignInAccount account) {
        AchievementsClient client = new AchievementsClient();
        client.context = context.getApplicationContext();
        return client;
    }

    public static LeaderboardsClient getLeaderboardsClient(Context context, GoogleSignInAccount account) {
        LeaderboardsClient client = new LeaderboardsClient();
        client.context = context.getApplicationContext();
        return client;
    }

    public static PlayersClient getPlayersClient(Context context, GoogleSignInAccount account) {
        return new PlayersClient(account);
    }
}
