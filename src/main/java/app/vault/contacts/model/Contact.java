/*
 * Immutable value holder: the constructor stores the id, name and number exactly as passed, with
 * no checks, and each getter returns its field unchanged, nulls included.
 */
package app.vault.contacts.model;

/** A contact of the phone's contacts provider: its contact _ID, its display name and one of its numbers. */
public class Contact {
    private final String id;
    private final String name;
    private final String number;

    public Contact(String id, String name, String number) {
        this.id = id;
        this.name = name;
        this.number = number;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getNumber() {
        return number;
    }
}
