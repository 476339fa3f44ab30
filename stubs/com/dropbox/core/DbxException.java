// Local replacement for the Dropbox SDK (its client reaches only Dropbox's hosts): a failed call.
package com.dropbox.core;

public class DbxException extends Exception {

    public DbxException(String message) {
        super(message);
    }
}
