/*
 * Read-only pair of a long record id and an int remain count, exposed only through getters.
 */
package com.mivenix.farosh.models;

public class TransFinishMessage {
    private int remain;
    private long recordId;

    public int getRemain() {
        return remain;
    }

    public long getRecordId() {
        return recordId;
    }
}
