// Stand-in for Google Sign-In's options (play-services-auth, a sign-in service): plain, the local account
// gets whatever is asked for.
package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.api.Scope;

public class GoogleSignInOptions {

    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions();

    public static final class Builder {

        public Builder(GoogleSignInOptions options) {
        }

        public Builder requestEmail() {
            return this;
        }

        public Builder requestScopes(Scope scope, Scope... scopes) {
            return this;
        }

        /**
         * Records none of the requests made, unlike the library.
         */
        public GoogleSignInOptions build() {
            return new GoogleSignInOptions();
        }
    }
}
