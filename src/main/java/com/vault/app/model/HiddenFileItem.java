package com.vault.app.model;

/** A hidden file (or document) row waiting for the cloud backup. */
public class HiddenFileItem {

    private String id;
    private String size;
    private String newName;
    private String filesCount;
    private String oldName;
    private int isSync;

    public HiddenFileItem(String id, String size, String newName, String filesCount, String oldName, int isSync) {
        this.id = id;
        this.size = size;
        this.newName = newName;
        this.filesCount = filesCount;
        this.oldName = oldName;
        this.isSync = isSync;
    }

    public String getId() {
        return id;
    }

    public String getNewName() {
        return newName;
    }
}
