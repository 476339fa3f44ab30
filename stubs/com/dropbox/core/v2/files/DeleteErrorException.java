// Local replacement for the Dropbox SDK: a delete that failed (the path is not in the app folder).
package com.dropbox.core.v2.files;

import com.dropbox.core.DbxException;

public class DeleteErrorException extends DbxException {

    /**
     * Carries only a message; the SDK's exception also has errorValue.
     */
    public DeleteErrorException(String message) {
        super(message);
    }
}
