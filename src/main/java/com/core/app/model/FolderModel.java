/*
 * Immutable description of one vault folder; the constructor stores four strings as given and the
 * getters return them unchanged.
 */
package com.core.app.model;

/** One vault folder of images or videos: its id, name, the path of its thumbnail and its item count. */
public class FolderModel {
    private final String folderId;
    private final String folderName;
    private final String thumbnailPath;
    /**
     * The count is text, so it is shown as passed and must be parsed before any arithmetic.
     */
    private final String itemCount;

    public FolderModel(String folderId, String folderName, String thumbnailPath, String itemCount) {
        this.folderId = folderId;
        this.folderName = folderName;
        this.thumbnailPath = thumbnailPath;
        this.itemCount = itemCount;
    }

    public String getFolderId() {
        return folderId;
    }

    public String getFolderName() {
        return folderName;
    }

    public String getThumbnailPath() {
        return thumbnailPath;
    }

    public String getItemCount() {
        return itemCount;
    }
}
