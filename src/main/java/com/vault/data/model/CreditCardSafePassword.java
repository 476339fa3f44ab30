/*
 * Immutable holder for one saved card: an int id and twelve text fields, all fixed in the
 * constructor and exposed through getters. No field is parsed or validated, so the constructor's
 * long positional argument list must be given in exactly this order. Swapping two adjacent strings
 * compiles without error and silently stores the values in the wrong fields.
 */
package com.vault.data.model;

/** One saved credit card of the safe passwords (table SPCreditCardTableName). */
public class CreditCardSafePassword {
    private final int id;
    private final String cardName;
    /**
     * Kept as a string, so spaces or dashes typed by the user survive and the length is never
     * checked.
     */
    private final String cardNumber;
    /**
     * Dates are plain strings and are never parsed, so no format is enforced and no expiry is
     * checked here.
     */
    private final String expirationDate;
    private final String cvv;
    private final String issuingDate;
    /**
     * A string, so a PIN such as 0123 keeps its leading zero.
     */
    private final String pin;
    private final String startDate;
    private final String phoneNumber;
    private final String url;
    private final String userName;
    private final String password;
    private final String custom;

    public CreditCardSafePassword(int id, String cardName, String cardNumber, String expirationDate, String cvv, String issuingDate, String pin, String startDate, String phoneNumber, String url, String userName, String password, String custom) {
        this.id = id;
        this.cardName = cardName;
        this.cardNumber = cardNumber;
        this.expirationDate = expirationDate;
        this.cvv = cvv;
        this.issuingDate = issuingDate;
        this.pin = pin;
        this.startDate = startDate;
        this.phoneNumber = phoneNumber;
        this.url = url;
        this.userName = userName;
        this.password = password;
        this.custom = custom;
    }

    public int getId() {
        return id;
    }

    public String getCardName() {
        return cardName;
    }

    public String getCardNumber() {
        return cardNumber;
    }

    public String getExpirationDate() {
        return expirationDate;
    }

    public String getCvv() {
        return cvv;
    }

    public String getIssuingDate() {
        return issuingDate;
    }

    public String getPin() {
        return pin;
    }

    public String getStartDate() {
        return startDate;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getUrl() {
        return url;
    }

    public String getUserName() {
        return userName;
    }

    public String getPassword() {
        return password;
    }

    public String getCustom() {
        return custom;
    }
}
