// Local replacement for the Dropbox SDK: a file of the app folder; its revision is its modification time.
package com.dropbox.core.v2.files;

import java.io.File;
import java.util.Date;

public class FileMetadata extends Metadata {

    private final Date clientModified;

    FileMetadata(File file) {
        super(file.getName());
        this.clientModified = new Date(file.lastModified());
    }

    public Date getClientModified() {
        return clientModified;
    }

    public String getRev() {
        // The same modification time gives the same rev; Dropbox gives every revision its own.
        return String.format("%016x", clientModified.getTime());
    }
}
