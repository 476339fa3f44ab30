// Stand-in for Google Sign-In's account (play-services-auth, a sign-in service): the local account's e-mail.
package com.google.android.gms.auth.api.signin;

import android.accounts.Account;

public class GoogleSignInAccount {

    private final String email;

    GoogleSignInAccount(String email) {
        this.email = email;
    }

    /**
     * Returns the e-mail whatever was requested, whereas the library returns null unless
     * requestEmail was set.
     */
    public String getEmail() {
        return email;
    }

    public Account getAccount() {
        return new Account(email, "com.google");
    }
}
