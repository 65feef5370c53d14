// Stand-in for Google Play services sign-in, which is not rebuilt here: one signed-in account is
// kept in memory, and the sign-in screen's result Intent names it.
package com.google.android.gms.auth.api.signin;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class GoogleSignIn {

    static GoogleSignInAccount sAccount;

    private GoogleSignIn() {
    }

    /**
     * Both arguments are ignored in this stub, while Play services builds the client for that
     * activity with these options.
     */
    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient();
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        return sAccount;
    }

    /** The result of the sign-in screen: the account named in the extra KEY_ACCOUNT_NAME. */
    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        String name = data == null ? null : data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
        if (name == null) {
            return Tasks.forException(new ApiException(new Status(CommonStatusCodes.CANCELED, "sign-in cancelled")));
        }
        sAccount = new GoogleSignInAccount(name);
        return Tasks.forResult(sAccount);
    }
}
