/*
 * Immutable record of one hidden document, filled once by the constructor and read through plain
 * getters; no field is checked, so the paths stay null or empty if passed that way.
 */
package app.vault.data.model;

/**
 * One hidden document: its row id, the path it had before it was hidden, its path in the vault,
 * when it was hidden (epoch ms) and whether the cloud backup has it (0 = not yet).
 */
public class DocumentItem {
    private final int id;
    private final String oldName;
    private final String newName;
    private final long timestamp;
    /**
     * Kept as the stored int flag rather than a boolean; callers compare it with 0 themselves.
     */
    private final int isSync;

    public DocumentItem(int id, String oldName, String newName, long timestamp, int isSync) {
        this.id = id;
        this.oldName = oldName;
        this.newName = newName;
        this.timestamp = timestamp;
        this.isSync = isSync;
    }

    public int getId() {
        return id;
    }

    public String getOldName() {
        return oldName;
    }

    public String getNewName() {
        return newName;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public int getIsSync() {
        return isSync;
    }
}
