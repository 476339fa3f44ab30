/*
 * Immutable holder of a note's id, text and creation time; the constructor stores each as passed,
 * without checks, and the getters return them unchanged.
 */
package com.ixlevik.calculatorvault.models;

/** One saved note: its database id, its text and when it was created (milliseconds since the epoch). */
public class NoteItem {
    private final int id;
    private final String text;
    private final long timestamp;

    public NoteItem(int id, String text, long timestamp) {
        this.id = id;
        this.text = text;
        this.timestamp = timestamp;
    }

    public int getId() {
        return id;
    }

    public String getText() {
        return text;
    }

    public long getTimestamp() {
        return timestamp;
    }
}
