/*
 * Room entity stored in the TransferMessage table, one row per translated sentence. Rows of the
 * same recording session share a sessionId.
 */
package com.mivenix.farosh.models;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * One translated sentence of a recording session: its time span, languages, source and result.
 */
@Entity
public class TransferMessage {
    /**
     * With autoGenerate, an id of 0 on insert lets SQLite assign the next value. Because the
     * schema declares AUTOINCREMENT, the id of a deleted row is not handed out again.
     */
    @PrimaryKey(autoGenerate = true)
    private long id;
    private long begin;
    private long end;
    /**
     * from and to are SQL keywords. The CREATE statement quotes them with backticks, so any
     * hand-written query must quote them too.
     */
    private String from;
    private String to;
    private String source;
    private String result;
    private long sessionId;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getBegin() {
        return begin;
    }

    public void setBegin(long begin) {
        this.begin = begin;
    }

    public long getEnd() {
        return end;
    }

    public void setEnd(long end) {
        this.end = end;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getTo() {
        return to;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public long getSessionId() {
        return sessionId;
    }

    public void setSessionId(long sessionId) {
        this.sessionId = sessionId;
    }
}
