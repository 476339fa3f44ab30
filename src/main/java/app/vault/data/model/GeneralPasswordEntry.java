/*
 * Immutable record of one general entry: the constructor stores the row id, the title and five
 * free strings, and the getters return them unchanged.
 */
package app.vault.data.model;

/** One saved general entry of the safe passwords: a title and five free fields. */
public class GeneralPasswordEntry {
    private final int id;
    private final String title;
    private final String custom1;
    private final String custom2;
    private final String custom3;
    private final String custom4;
    private final String custom5;

    /**
     * The five free fields are numbered, not named, so custom1 to custom5 hold whatever the caller
     * puts in each slot; their order is the only link to how a screen labels them.
     */
    public GeneralPasswordEntry(int id, String title, String custom1, String custom2, String custom3, String custom4, String custom5) {
        this.id = id;
        this.title = title;
        this.custom1 = custom1;
        this.custom2 = custom2;
        this.custom3 = custom3;
        this.custom4 = custom4;
        this.custom5 = custom5;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getCustom1() {
        return custom1;
    }

    public String getCustom2() {
        return custom2;
    }

    public String getCustom3() {
        return custom3;
    }

    public String getCustom4() {
        return custom4;
    }

    public String getCustom5() {
        return custom5;
    }
}
