/*
 * Immutable holder for one website login: an int id and five text fields, fixed in the constructor
 * and read through getters. No value is validated, so nulls and empty strings pass through as
 * given.
 */
package com.vault.app.model;

/** One saved website login of the safe passwords. */
public class WebPassword {
    private final int id;
    /**
     * The site's name as the user entered it. Unlike SocialPassword, there is no separate website
     * field.
     */
    private final String name;
    private final String userName;
    private final String password;
    private final String note;
    private final String custom;

    public WebPassword(int id, String name, String userName, String password, String note, String custom) {
        this.id = id;
        this.name = name;
        this.userName = userName;
        this.password = password;
        this.note = note;
        this.custom = custom;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getUserName() {
        return userName;
    }

    public String getPassword() {
        return password;
    }

    public String getNote() {
        return note;
    }

    public String getCustom() {
        return custom;
    }
}
