/*
 * Immutable holder for one social account entry: an int id plus six text fields, set once in the
 * constructor and read through getters. Nothing is checked, so any string may be null or empty, as
 * the caller gave it.
 */
package com.vault.app.model;

/** One saved social account of the safe passwords. */
public class SocialPassword {
    private final int id;
    private final String title;
    private final String userName;
    private final String password;
    /**
     * Kept as free text. Nothing here checks that it is a well-formed address.
     */
    private final String website;
    private final String note;
    /**
     * Passed through unchanged. No structure is imposed on it here.
     */
    private final String custom;

    public SocialPassword(int id, String title, String userName, String password, String website, String note, String custom) {
        this.id = id;
        this.title = title;
        this.userName = userName;
        this.password = password;
        this.website = website;
        this.note = note;
        this.custom = custom;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getUserName() {
        return userName;
    }

    public String getPassword() {
        return password;
    }

    public String getWebsite() {
        return website;
    }

    public String getNote() {
        return note;
    }

    public String getCustom() {
        return custom;
    }
}
