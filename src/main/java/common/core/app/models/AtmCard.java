/*
 * Immutable holder for one ATM card: an int id and nine text fields, fixed in the constructor and
 * read through getters. No field is checked, and the nine strings are positional, so callers must
 * keep the declared order, because swapped arguments still compile.
 */
package common.core.app.models;

/** One saved ATM card of the safe passwords (table SPATMTableName). */
public class AtmCard {
    private final int id;
    private final String cardName;
    private final String bankName;
    /**
     * A string, so a PIN such as 0042 keeps its leading zeros. Its digits and length are never
     * checked.
     */
    private final String pin;
    private final String holderName;
    private final String cardNumber;
    /**
     * Kept as text, so an account number longer than a long can hold, or one with leading zeros,
     * is stored intact.
     */
    private final String accountNumber;
    private final String phoneNumber;
    private final String url;
    private final String custom;

    public AtmCard(int id, String cardName, String bankName, String pin, String holderName, String cardNumber, String accountNumber, String phoneNumber, String url, String custom) {
        this.id = id;
        this.cardName = cardName;
        this.bankName = bankName;
        this.pin = pin;
        this.holderName = holderName;
        this.cardNumber = cardNumber;
        this.accountNumber = accountNumber;
        this.phoneNumber = phoneNumber;
        this.url = url;
        this.custom = custom;
    }

    public int getId() {
        return id;
    }

    public String getCardName() {
        return cardName;
    }

    public String getBankName() {
        return bankName;
    }

    public String getPin() {
        return pin;
    }

    public String getHolderName() {
        return holderName;
    }

    public String getCardNumber() {
        return cardNumber;
    }

    public String getAccountNumber() {
        return accountNumber;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getUrl() {
        return url;
    }

    public String getCustom() {
        return custom;
    }
}
