// Local replacement for the Dropbox SDK: the file calls, on the app folder kept in a local directory.
// Paths are "/" + name; like Dropbox's, they match names without regard to case.
package com.dropbox.core.v2.files;

import com.dropbox.core.DbxDownloader;
import com.dropbox.core.DbxException;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DbxUserFilesRequests {

    private final File root;

    public DbxUserFilesRequests(File root) {
        this.root = root;
        root.mkdirs();
    }

    private File find(String path) {
        File[] files = root.listFiles();
        if (files != null) {
            for (File f : files) {
                if (("/" + f.getName()).equalsIgnoreCase(path)) {
                    return f;
                }
            }
        }
        return null;
    }

    public ListFolderResult listFolder(String path) throws DbxException {
        // Only the root, named by the empty path, can be listed, and all of it comes in one
        // result. The SDK also lists subfolders and returns long folders in pages by cursor.
        File[] files = path.isEmpty() ? root.listFiles() : null;
        if (files == null) {
            throw new DbxException("path/not_found/: " + path);
        }
        List<Metadata> entries = new ArrayList<>();
        for (File f : files) {
            // Subdirectories come back as FileMetadata too, where the SDK gives FolderMetadata.
            entries.add(new FileMetadata(f));
        }
        return new ListFolderResult(entries);
    }

    public Metadata delete(String path) throws DeleteErrorException, DbxException {
        File f = find(path);
        FileMetadata metadata = f == null ? null : new FileMetadata(f);
        if (metadata == null || !f.delete()) {
            throw new DeleteErrorException("path_lookup/not_found/: " + path);
        }
        return metadata;
    }

    public DbxDownloader<FileMetadata> download(String path, String rev) throws DownloadErrorException, DbxException {
        File f = find(path);
        FileMetadata metadata = f == null ? null : new FileMetadata(f);
        if (metadata == null || !metadata.getRev().equals(rev)) {
            throw new DownloadErrorException("path/not_found/: " + path + " rev " + rev);
        }
        return new DbxDownloader<>(f, metadata);
    }

    public UploadBuilder uploadBuilder(String path) {
        return new UploadBuilder(new File(root, path.substring(1)));
    }
}
