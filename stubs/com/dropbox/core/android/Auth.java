// Stand-in for Dropbox sign-in (com.dropbox.core.android.Auth): no browser round trip. Starting the
// sign-in completes it at once with a new token; getOAuth2Token hands that token over once, to the
// screen's onResume when the user is back, as the screen expects (it stores the token itself).
package com.dropbox.core.android;

import android.content.Context;

import java.util.UUID;

public class Auth {

    private static String token;

    /**
     * context and appKey go unused; the SDK starts its sign-in activity with them.
     */
    public static void startOAuth2Authentication(Context context, String appKey) {
        token = UUID.randomUUID().toString();
    }

    public static String getOAuth2Token() {
        String result = token;
        token = null;
        return result;
    }
}
