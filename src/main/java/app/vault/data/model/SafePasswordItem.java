/*
 * Immutable pair of a display title and a drawable resource id, both set once by the constructor
 * and returned unchanged by the getters.
 */
package app.vault.data.model;

/** One cell of the safe passwords' category grid: its title and icon (the count is read by no caller). */
public class SafePasswordItem {
    private final String title;
    private final int iconResId;

    public SafePasswordItem(String title, int count, int iconResId) {
        this.title = title;
        this.iconResId = iconResId;
    }

    public String getTitle() {
        return title;
    }

    public int getIconResId() {
        return iconResId;
    }
}
