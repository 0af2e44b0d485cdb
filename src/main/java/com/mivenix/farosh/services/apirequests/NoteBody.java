/*
 * Mutable body carrying the note text; content is null until setContent is called.
 */
package com.mivenix.farosh.services.apirequests;

/**
 * Body of the record note request.
 */
public class NoteBody {
    private String content;

    public NoteBody() {
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
