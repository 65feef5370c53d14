// Stand-in for the Play Games client: logs the view that popups would show over.
package com.google.android.gms.games;

import android.util.Log;
import android.view.View;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

public class GamesClient {

    private final GoogleSignInAccount mAccount;

    GamesClient(GoogleSignInAccount account) {
        mAccount = account;
    }

    /**
     * Only logs, where Play Games places popups over this view.
     */
    public void setViewForPopups(View view) {
        Log.i("GamesClient", mAccount + " popups over " + view.getClass().getSimpleName());
    }
}
