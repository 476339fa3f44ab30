package com.ixlevik.calculatorvault.model;

/** One saved browser bookmark: its database id, its address and when it was saved. */
public class Bookmark {
    private final int id;
    private final String url;
    private final long time;

    public Bookmark(int id, String url, long time) {
        this.id = id;
        this.url = url;
        this.time = time;
    }

    public int getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }
}
