/*
 * Immutable value built from one ContactTable row and read through getters. The number is a
 * string, so formatting such as a leading + is kept.
 */
package vault.contacts.data.model;

/** A contact kept in the vault: its row id in ContactTable, its number and its name. */
public class ContactEntry {
    private final int id;
    private final String number;
    private final String name;

    public ContactEntry(int id, String number, String name) {
        this.id = id;
        this.number = number;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public String getNumber() {
        return number;
    }

    public String getName() {
        return name;
    }
}
