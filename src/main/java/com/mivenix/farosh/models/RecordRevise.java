/*
 * Immutable body carrying the corrected text, which the constructor sets once.
 */
package com.mivenix.farosh.models;

/**
 * Body of the record revise request: the corrected text.
 */
public class RecordRevise {
    private String content;

    public RecordRevise(String content) {
        this.content = content;
    }
}
