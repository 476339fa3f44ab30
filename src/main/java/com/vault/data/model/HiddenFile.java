/*
 * Immutable value that keeps only three of its six constructor arguments. The screens use getPath
 * as both the vault location and the database key, and getOriginalPath as the place to restore to.
 */
package com.vault.data.model;

/**
 * One hidden file: its row id, its path in the vault and the path it had before it was hidden. The
 * file name (or size), folder count and sync flag are given by the callers but read by none of them.
 */
public class HiddenFile {
    /**
     * A string id, unlike the int ids of the other models.
     */
    private final String id;
    private final String path;
    private final String originalPath;

    public HiddenFile(String id, String fileName, String path, String numberOfFiles, String originalPath, int isSync) {
        this.id = id;
        this.path = path;
        this.originalPath = originalPath;
    }

    public String getId() {
        return id;
    }

    public String getPath() {
        return path;
    }

    public String getOriginalPath() {
        return originalPath;
    }
}
