// Stand-in for the Play Games leaderboards client: logs each score; the screen is an Intent.
package com.google.android.gms.games;

import android.content.Intent;
import android.util.Log;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class LeaderboardsClient {

    static final String TAG = "LeaderboardsClient";
    public static final String ACTION_SHOW = "com.google.android.gms.games.VIEW_LEADERBOARDS";

    private final GoogleSignInAccount mAccount;

    LeaderboardsClient(GoogleSignInAccount account) {
        mAccount = account;
    }

    /**
     * Only logs the score, where Play Games submits it to the leaderboard.
     */
    public void submitScore(String leaderboardId, long score) {
        Log.i(TAG, mAccount + " submitScore " + leaderboardId + " " + score);
    }

    public Task<Intent> getAllLeaderboardsIntent() {
        return Tasks.forResult(new Intent(ACTION_SHOW));
    }
}
