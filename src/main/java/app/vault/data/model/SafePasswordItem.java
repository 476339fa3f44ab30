package app.vault.data.model;

/** One cell of the safe passwords' category grid: its title and icon. */
public class SafePasswordItem {
    private final String title;
    private final int count;
    private final int iconResId;

    public SafePasswordItem(String title, int count, int iconResId) {
        this.title = title;
        this.count = count;
        this.iconResId = iconResId;
    }

    public String getTitle() {
        return title;
    }

    public int getIconResId() {
        return iconResId;
    }
}
