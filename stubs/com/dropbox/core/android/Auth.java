// Stand-in for Dropbox sign-in (com.dropbox.core.android.Auth): no browser round trip; starting the
// sign-in completes it at once with a new token, which getOAuth2Token hands over as the real one does
// after the user comes back to the screen.
package com.dropbox.core.android;

import android.content.Context;

import java.util.UUID;

public class Auth {

    private static String token;

    public static void startOAuth2Authentication(Context context, String appKey) {
        token = UUID.randomUUID().toString();
    }

    public static String getOAuth2Token() {
        return token;
    }
}
