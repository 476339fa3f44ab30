// Stand-in for google-api-client-android's UserRecoverableAuthIOException (not served): the token request
// needs the user (here: the account is no longer signed in). See GoogleAccountCredential.
package com.google.api.client.googleapis.extensions.android.gms.auth;

import java.io.IOException;

public class UserRecoverableAuthIOException extends IOException {

    /**
     * Carries only a message, whereas the library's version also offers getIntent to start the
     * consent screen.
     */
    public UserRecoverableAuthIOException(String message) {
        super(message);
    }
}
