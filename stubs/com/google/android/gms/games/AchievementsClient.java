// Stand-in for Play Games' achievements client: records the unlocks and increments it is sent; its screen is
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

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AchievementsClient {
    public static final String ACTION_SHOW_ACHIEVEMENTS = "com.google.android.gms.games.SHOW_ACHIEVEMENTS";
    Context context;
    public final List<String> unlocked = new ArrayList<>();
    public final Map<String, Integer> increments = new LinkedHashMap<>();

    public void unlock(String id) {
        unlocked.add(id);
    }

    /**
     * Sums steps without limit, unlike Play Games, which stops at the achievement's total.
     */
    public void increment(String id, int numSteps) {
        Integer steps = increments.get(id);
        increments.put(id, (steps == null ? 0 : steps) + numSteps);
    }

    public Task<Intent> getAchievementsIntent() {
        // Like the service, the screen is refused once the player has signed out.
        if (context != null && GoogleSignIn.getLastSignedInAccount(context) == null) {
            return Tasks.forException(new ApiException(new Status(CommonStatusCodes.SIGN_IN_REQUIRED)));
        }
        return Tasks.forResult(new Intent(ACTION_SHOW_ACHIEVEMENTS));
    }
}
