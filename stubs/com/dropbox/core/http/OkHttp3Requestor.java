// Local replacement for the Dropbox SDK: the OkHttp 3 transport; the local app folder sends no requests.
package com.dropbox.core.http;

import okhttp3.OkHttpClient;

public class OkHttp3Requestor extends HttpRequestor {

    /**
     * Drops the client; the SDK's requestor sends every call through it.
     */
    public OkHttp3Requestor(OkHttpClient client) {
    }

    public static OkHttpClient defaultOkHttpClient() {
        return new OkHttpClient();
    }
}
