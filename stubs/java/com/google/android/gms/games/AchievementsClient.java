// Stand-in for the Play Games achievements client: logs each call; the screen is an Intent.
package com.google.android.gms.games;

import android.content.Intent;
import android.util.Log;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class AchievementsClient {

    static final String TAG = "AchievementsClient";
    public static final String ACTION_SHOW = "com.google.android.gms.games.VIEW_ACHIEVEMENTS";

    private final GoogleSignInAccount mAccount;

    AchievementsClient(GoogleSignInAccount account) {
        mAccount = account;
    }

    /**
     * Only logs, where Play Games sends the steps to its servers.
     */
    public void setSteps(String id, int numSteps) {
        Log.i(TAG, mAccount + " setSteps " + id + " " + numSteps);
    }

    public void unlock(String id) {
        Log.i(TAG, mAccount + " unlock " + id);
    }

    public Task<Intent> getAchievementsIntent() {
        return Tasks.forResult(new Intent(ACTION_SHOW));
    }
}
