// Stand-in for Google Sign-In's client (play-services-auth, a sign-in service): plain, one local account.
// See GoogleSignIn.
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GoogleSignInClient {

    static final String EXTRA_ACCOUNT = "authAccount";
    /** The one local account this stand-in signs in. */
    static final String LOCAL_ACCOUNT = "vault.user@localhost";

    private final Context context;

    GoogleSignInClient(Context context) {
        this.context = context;
    }

    public Intent getSignInIntent() {
        return new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN").putExtra(EXTRA_ACCOUNT, LOCAL_ACCOUNT);
    }

    public Task<Void> signOut() {
        context.getSharedPreferences(GoogleSignIn.PREFS, Context.MODE_PRIVATE).edit().clear().commit();
        return Tasks.forResult(null);
    }

    /**
     * Only signs out, whereas the library also revokes the scopes the app was granted.
     */
    public Task<Void> revokeAccess() {
        return signOut();
    }
}
