/*
 * Immutable record of one saved ID card: the constructor copies the row id and sixteen strings
 * into final fields, and each getter returns one unchanged. No value is parsed or validated, so
 * dates, measurements and the sex field are whatever text was saved, possibly null or empty.
 */
package app.vault.data.model;

/** One saved ID card of the safe passwords (table SPIdCardTableName). */
public class IdCardItem {
    private final int id;
    private final String cardName;
    private final String countryOrg;
    private final String emailId;
    private final String idNumber;
    private final String firstName;
    private final String lastName;
    /**
     * The three dates are stored as text, so no format is enforced, and comparing them, such as to
     * find an expired card, needs parsing by the caller.
     */
    private final String dateOfBirth;
    private final String dateOfIssue;
    private final String expiryDate;
    private final String address;
    private final String sex;
    private final String eyeColor;
    private final String hairColor;
    /**
     * Height and weight are free text with no unit attached, so 180 and 180 cm are both kept as
     * typed.
     */
    private final String height;
    private final String weight;
    private final String customField;

    /**
     * Seventeen positional parameters, sixteen of them Strings: only the order separates firstName
     * from lastName or dateOfIssue from expiryDate, and a swap compiles without warning.
     */
    public IdCardItem(int id, String cardName, String countryOrg, String emailId, String idNumber, String firstName, String lastName, String dateOfBirth, String dateOfIssue, String expiryDate, String address, String sex, String eyeColor, String hairColor, String height, String weight, String customField) {
        this.id = id;
        this.cardName = cardName;
        this.countryOrg = countryOrg;
        this.emailId = emailId;
        this.idNumber = idNumber;
        this.firstName = firstName;
        this.lastName = lastName;
        this.dateOfBirth = dateOfBirth;
        this.dateOfIssue = dateOfIssue;
        this.expiryDate = expiryDate;
        this.address = address;
        this.sex = sex;
        this.eyeColor = eyeColor;
        this.hairColor = hairColor;
        this.height = height;
        this.weight = weight;
        this.customField = customField;
    }

    public int getId() {
        return id;
    }

    public String getCardName() {
        return cardName;
    }

    public String getCountryOrg() {
        return countryOrg;
    }

    public String getEmailId() {
        return emailId;
    }

    public String getIdNumber() {
        return idNumber;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getDateOfBirth() {
        return dateOfBirth;
    }

    public String getDateOfIssue() {
        return dateOfIssue;
    }

    public String getExpiryDate() {
        return expiryDate;
    }

    public String getAddress() {
        return address;
    }

    public String getSex() {
        return sex;
    }

    public String getEyeColor() {
        return eyeColor;
    }

    public String getHairColor() {
        return hairColor;
    }

    public String getHeight() {
        return height;
    }

    public String getWeight() {
        return weight;
    }

    public String getCustomField() {
        return customField;
    }
}
