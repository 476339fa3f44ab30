// Local replacement for the Dropbox SDK: a download that failed (no such path or revision).
package com.dropbox.core.v2.files;

import com.dropbox.core.DbxException;

public class DownloadErrorException extends DbxException {

    /**
     * Carries only a message; the SDK's exception also has errorValue.
     */
    public DownloadErrorException(String message) {
        super(message);
    }
}
