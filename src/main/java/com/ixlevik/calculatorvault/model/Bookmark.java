/*
 * Immutable holder whose constructor keeps the id and url as passed and whose getters return them
 * unchanged.
 */
package com.ixlevik.calculatorvault.model;

/** One saved browser bookmark: its database id and its address (the time it was saved is read by no caller). */
public class Bookmark {
    private final int id;
    private final String url;

    public Bookmark(int id, String url, long time) {
        this.id = id;
        this.url = url;
    }

    public int getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }
}
