/*
 * Immutable holder for one e-commerce login: an int id and nine text fields, set once in the
 * constructor and read through getters. Nothing is validated, and the nine strings are positional,
 * so callers must pass them in the declared order, because any mix-up still compiles.
 */
package com.vault.data.model;

/** One saved e-commerce login of the safe passwords (table SPECommerceTableName). */
public class ECommerceSafePassword {
    private final int id;
    /**
     * Named cardName here as in the card classes. It is stored and returned as given.
     */
    private final String cardName;
    private final String firstName;
    private final String userName;
    private final String password;
    private final String emailID;
    /**
     * A string, so a leading + or 0 in the number is kept.
     */
    private final String phoneNumber;
    private final String address;
    private final String city;
    private final String custom;

    public ECommerceSafePassword(int id, String cardName, String firstName, String userName, String password, String emailID, String phoneNumber, String address, String city, String custom) {
        this.id = id;
        this.cardName = cardName;
        this.firstName = firstName;
        this.userName = userName;
        this.password = password;
        this.emailID = emailID;
        this.phoneNumber = phoneNumber;
        this.address = address;
        this.city = city;
        this.custom = custom;
    }

    public int getId() {
        return id;
    }

    public String getCardName() {
        return cardName;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getUserName() {
        return userName;
    }

    public String getPassword() {
        return password;
    }

    public String getEmailID() {
        return emailID;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getAddress() {
        return address;
    }

    public String getCity() {
        return city;
    }

    public String getCustom() {
        return custom;
    }
}
