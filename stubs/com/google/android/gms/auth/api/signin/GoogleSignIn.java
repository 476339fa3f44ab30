// Stand-in for Google Sign-In (play-services-auth, a sign-in service): plain, it signs in one local account.
// The sign-in screen of Play services is not on this machine: the sign-in intent names the local account,
// and the result that carries it back signs that account in. The signed-in account is kept in the
// SharedPreferences file "google_sign_in" until signOut()/revokeAccess().
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class GoogleSignIn {

    static final String PREFS = "google_sign_in";
    static final String KEY_EMAIL = "email";

    /** The application of the last client, where getSignedInAccountFromIntent keeps the account. */
    private static Context context;

    private GoogleSignIn() {
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        String email = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_EMAIL, null);
        return email == null ? null : new GoogleSignInAccount(email);
    }

    /**
     * options are ignored, so requested scopes or an ID token never reach the account; the real
     * client applies them.
     */
    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        GoogleSignIn.context = context.getApplicationContext();
        return new GoogleSignInClient(GoogleSignIn.context);
    }

    /** Succeeds when the result names an account (the one the sign-in intent named), else fails. */
    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        String email = data == null ? null : data.getStringExtra(GoogleSignInClient.EXTRA_ACCOUNT);
        // Without an earlier getClient this also fails, while Play services reads the result
        // without any client.
        if (email == null || context == null) {
            return Tasks.forException(new ApiException(new Status(CommonStatusCodes.SIGN_IN_REQUIRED)));
        }
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(KEY_EMAIL, email).commit();
        return Tasks.forResult(new GoogleSignInAccount(email));
    }
}
