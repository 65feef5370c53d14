// Stand-in for Google Play services sign-in: the signed-in player's account.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {

    private final String mName;

    GoogleSignInAccount(String name) {
        mName = name;
    }

    @Override
    public String toString() {
        return mName;
    }
}
