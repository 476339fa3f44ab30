// Local replacement for the Dropbox SDK: the HTTP transport type a client configuration takes.
package com.dropbox.core.http;

public abstract class HttpRequestor {
}
