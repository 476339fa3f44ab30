// Local replacement for the Dropbox SDK: an entry of the app folder.
package com.dropbox.core.v2.files;

public class Metadata {

    private final String name;

    public Metadata(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public String getPathLower() {
        return "/" + name.toLowerCase();
    }
}
