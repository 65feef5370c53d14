// Stand-in for Google Play services sign-in: silent sign-in succeeds only with a signed-in
// account; the interactive sign-in is an Intent whose result GoogleSignIn reads.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GoogleSignInClient {

    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";

    GoogleSignInClient() {
    }

    public Task<GoogleSignInAccount> silentSignIn() {
        if (GoogleSignIn.sAccount == null) {
            return Tasks.forException(new ApiException(new Status(CommonStatusCodes.SIGN_IN_REQUIRED, "no signed-in account")));
        }
        return Tasks.forResult(GoogleSignIn.sAccount);
    }

    /**
     * This clears the account at once, while Play services signs out asynchronously.
     */
    public Task<Void> signOut() {
        GoogleSignIn.sAccount = null;
        return Tasks.forResult(null);
    }

    public Intent getSignInIntent() {
        return new Intent(ACTION_SIGN_IN);
    }
}
