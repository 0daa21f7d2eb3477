// Stand-in for Play Games' players client: the current player is the signed-in account.
package com.google.android.gms.games;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class PlayersClient {
    private final GoogleSignInAccount account;

    PlayersClient(GoogleSignInAccount account) {
        this.account = account;
    }

    /**
     * Built from the account's name alone; the library fetches the player from the service.
     */
    public Task<Player> getCurrentPlayer() {
        final String name = account.getDisplayName();
        return Tasks.<Player>forResult(new Player() {
            @Override
            public String getDisplayName() {
                return name;
            }
        });
    }
}
