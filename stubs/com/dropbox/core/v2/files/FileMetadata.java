// Local replacement for the Dropbox SDK: a file of the app folder; its revision is its modification time.
package com.dropbox.core.v2.files;

import java.util.Date;

public class FileMetadata extends Metadata {

    private final Date clientModified;

    public FileMetadata(String name, Date clientModified) {
        super(name);
        this.clientModified = clientModified;
    }

    public Date getClientModified() {
        return clientModified;
    }

    public String getRev() {
        return String.format("%016x", clientModified.getTime());
    }
}
