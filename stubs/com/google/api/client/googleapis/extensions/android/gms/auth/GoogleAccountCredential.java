// Stand-in for google-api-client-android's GoogleAccountCredential (not served), which would get an OAuth
// token from Play services for the selected account. This one sends a local bearer token naming the account,
// and refuses (UserRecoverableAuthIOException) once that account is no longer signed in. When the system
// property "drive.root.url" names a root URL (the local Drive replacement, localdrive.LocalDriveServer, on a
// loopback port), each request of the Drive client is sent there instead of to the Drive host.
package com.google.api.client.googleapis.extensions.android.gms.auth;

import android.accounts.Account;
import android.content.Context;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.api.client.http.GenericUrl;
import com.google.api.client.http.HttpExecuteInterceptor;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpRequestInitializer;

import java.io.IOException;
import java.util.Collection;

public class GoogleAccountCredential implements HttpRequestInitializer, HttpExecuteInterceptor {

    public static final String ROOT_URL_PROPERTY = "drive.root.url";

    private final Context context;
    private Account selectedAccount;

    private GoogleAccountCredential(Context context) {
        this.context = context;
    }

    /**
     * The scopes are ignored, whereas the library asks for a token covering them.
     */
    public static GoogleAccountCredential usingOAuth2(Context context, Collection<String> scopes) {
        return new GoogleAccountCredential(context);
    }

    public GoogleAccountCredential setSelectedAccount(Account account) {
        selectedAccount = account;
        return this;
    }

    @Override
    public void initialize(HttpRequest request) {
        // Only the interceptor is set, whereas the library also installs a response handler that
        // clears the token after a 401 and retries once.
        request.setInterceptor(this);
    }

    @Override
    public void intercept(HttpRequest request) throws IOException {
        GoogleSignInAccount signedIn = GoogleSignIn.getLastSignedInAccount(context);
        if (selectedAccount == null || signedIn == null || !signedIn.getEmail().equals(selectedAccount.name)) {
            throw new UserRecoverableAuthIOException("No access for " + selectedAccount + ": sign in again");
        }
        request.getHeaders().setAuthorization("Bearer " + selectedAccount.name);
        String root = System.getProperty(ROOT_URL_PROPERTY);
        if (root != null && !root.isEmpty()) {
            GenericUrl target = new GenericUrl(root);
            GenericUrl url = request.getUrl();
            url.setScheme(target.getScheme());
            url.setHost(target.getHost());
            url.setPort(target.getPort());
        }
    }
}
