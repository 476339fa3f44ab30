/*
 * Immutable value for one tutorial page. imageResId is an Android resource id, resolved by
 * whatever draws the page, while title and description are already plain strings.
 */
package common.core.app.models;

/** One page of the tutorial: its picture, title and description. */
public class TutorialItem {
    private final int imageResId;
    private final String title;
    private final String description;

    public TutorialItem(int imageResId, String title, String description) {
        this.imageResId = imageResId;
        this.title = title;
        this.description = description;
    }

    public int getImageResId() {
        return imageResId;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }
}
