// Stand-in for Google Play services sign-in options; the stand-in sign-in has none to set.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInOptions {

    public static final GoogleSignInOptions DEFAULT_GAMES_SIGN_IN = new GoogleSignInOptions();

    public static final class Builder {

        private final GoogleSignInOptions mOptions;

        public Builder(GoogleSignInOptions options) {
            mOptions = options;
        }

        /**
         * Returns the given options itself, where Play services builds new options.
         */
        public GoogleSignInOptions build() {
            return mOptions;
        }
    }
}
