// Local replacement for the Dropbox SDK: an upload to one path of the local app folder.
package com.dropbox.core.v2.files;

import com.dropbox.core.DbxException;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class UploadBuilder {

    private final File file;

    UploadBuilder(File file) {
        this.file = file;
    }

    /**
     * The mode is ignored and every upload overwrites; the SDK defaults to add.
     */
    public UploadBuilder withMode(WriteMode mode) {
        return this;
    }

    public FileMetadata uploadAndFinish(InputStream in) throws DbxException, IOException {
        Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        return new FileMetadata(file);
    }
}
