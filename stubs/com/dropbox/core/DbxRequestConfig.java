// Local replacement for the Dropbox SDK: the client configuration (the client identifier and the
// requestor, which the local app folder does not need).
package com.dropbox.core;

import com.dropbox.core.http.HttpRequestor;

public class DbxRequestConfig {

    public static Builder newBuilder(String clientIdentifier) {
        return new Builder();
    }

    public static class Builder {

        /**
         * Ignored here; the SDK's builder keeps the requestor for its calls.
         */
        public Builder withHttpRequestor(HttpRequestor httpRequestor) {
            return this;
        }

        public DbxRequestConfig build() {
            return new DbxRequestConfig();
        }
    }
}
