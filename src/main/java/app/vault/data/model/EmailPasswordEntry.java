/*
 * Immutable record of one saved e-mail account: the constructor copies the row id and twelve
 * strings into final fields, and each getter returns one of them unchanged. Nothing is parsed or
 * checked here, so a caller that needs a number or a yes/no answer must convert the stored text
 * itself.
 */
package app.vault.data.model;

/** One saved e-mail account of the safe passwords (table SPEmailTableName). */
public class EmailPasswordEntry {
    private final int id;
    private final String title;
    private final String type;
    private final String userId;
    private final String password;
    private final String website;
    private final String server;
    /**
     * The port stays text, e.g. "993", so an empty or non-numeric value is kept rather than
     * rejected.
     */
    private final String port;
    private final String usesSsl;
    private final String authMethod;
    private final String provider;
    private final String note;
    private final String custom;

    /**
     * With twelve String parameters in a row, only their order tells userId from password or
     * server from website; a swap compiles and goes unnoticed.
     */
    public EmailPasswordEntry(int id, String title, String type, String userId, String password, String website, String server, String port, String usesSsl, String authMethod, String provider, String note, String custom) {
        this.id = id;
        this.title = title;
        this.type = type;
        this.userId = userId;
        this.password = password;
        this.website = website;
        this.server = server;
        this.port = port;
        this.usesSsl = usesSsl;
        this.authMethod = authMethod;
        this.provider = provider;
        this.note = note;
        this.custom = custom;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    public String getUserId() {
        return userId;
    }

    public String getPassword() {
        return password;
    }

    public String getWebsite() {
        return website;
    }

    public String getServer() {
        return server;
    }

    public String getPort() {
        return port;
    }

    public String getUsesSsl() {
        return usesSsl;
    }

    public String getAuthMethod() {
        return authMethod;
    }

    public String getProvider() {
        return provider;
    }

    public String getNote() {
        return note;
    }

    public String getCustom() {
        return custom;
    }
}
