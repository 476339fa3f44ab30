/*
 * Immutable record of one saved bank account: the constructor copies its fifteen arguments into
 * final fields, and each getter returns one of them unchanged. Every field but the int row id is a
 * String, so values such as the account number, PIN or sort code keep leading zeros, spaces and
 * dashes exactly as given. Nothing is checked, so null or empty input passes straight through to
 * the getters.
 */
package app.vault.data.model;

/** One saved bank account of the safe passwords (table SPBankTableName). */
public class BankAccount {
    private final int id;
    private final String bankName;
    private final String accountNumber;
    private final String accountHolder;
    private final String accountType;
    private final String pin;
    private final String emailId;
    private final String mothersName;
    private final String surname;
    private final String sortCode;
    private final String swiftCode;
    private final String abaRoutingNumber;
    private final String pin2;
    private final String url;
    private final String custom;

    /**
     * The arguments are positional and all but the first share the String type, so a caller must
     * pass them in exactly this order; swapping two, such as pin and pin2 or sortCode and
     * swiftCode, still compiles and silently stores each in the other's field.
     */
    public BankAccount(int id, String bankName, String accountNumber, String accountHolder, String accountType, String pin, String emailId, String mothersName, String surname, String sortCode, String swiftCode, String abaRoutingNumber, String pin2, String url, String custom) {
        this.id = id;
        this.bankName = bankName;
        this.accountNumber = accountNumber;
        this.accountHolder = accountHolder;
        this.accountType = accountType;
        this.pin = pin;
        this.emailId = emailId;
        this.mothersName = mothersName;
        this.surname = surname;
        this.sortCode = sortCode;
        this.swiftCode = swiftCode;
        this.abaRoutingNumber = abaRoutingNumber;
        this.pin2 = pin2;
        this.url = url;
        this.custom = custom;
    }

    public int getId() {
        return id;
    }

    public String getBankName() {
        return bankName;
    }

    public String getAccountNumber() {
        return accountNumber;
    }

    public String getAccountHolder() {
        return accountHolder;
    }

    public String getAccountType() {
        return accountType;
    }

    public String getPin() {
        return pin;
    }

    public String getEmailId() {
        return emailId;
    }

    public String getMothersName() {
        return mothersName;
    }

    public String getSurname() {
        return surname;
    }

    public String getSortCode() {
        return sortCode;
    }

    public String getSwiftCode() {
        return swiftCode;
    }

    public String getAbaRoutingNumber() {
        return abaRoutingNumber;
    }

    public String getPin2() {
        return pin2;
    }

    public String getUrl() {
        return url;
    }

    public String getCustom() {
        return custom;
    }
}
