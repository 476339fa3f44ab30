/*
 * Immutable record of one saved business entry: the constructor copies the row id and seven
 * strings into final fields, and each getter returns one unchanged. The dates and ratings are
 * plain strings, so no format or range is enforced here and whatever text was stored comes back as
 * is.
 */
package app.vault.data.model;

/** One saved business detail of the safe passwords (table SPBusinessTableName). */
public class BusinessEntry {
    private final int id;
    private final String company;
    private final String establishedDate;
    private final String mediaResponse;
    private final String productRating;
    private final String rating;
    private final String rewards;
    private final String custom;

    /**
     * Every argument after id is a String, so their order is the only guard against mixing up, for
     * example, productRating and rating.
     */
    public BusinessEntry(int id, String company, String establishedDate, String mediaResponse, String productRating, String rating, String rewards, String custom) {
        this.id = id;
        this.company = company;
        this.establishedDate = establishedDate;
        this.mediaResponse = mediaResponse;
        this.productRating = productRating;
        this.rating = rating;
        this.rewards = rewards;
        this.custom = custom;
    }

    public int getId() {
        return id;
    }

    public String getCompany() {
        return company;
    }

    public String getEstablishedDate() {
        return establishedDate;
    }

    public String getMediaResponse() {
        return mediaResponse;
    }

    public String getProductRating() {
        return productRating;
    }

    public String getRating() {
        return rating;
    }

    public String getRewards() {
        return rewards;
    }

    public String getCustom() {
        return custom;
    }
}
