/*
 * Pairs a record id with a Record in a new object per create; the id is stored separately and is
 * not checked against the record.
 */
package com.mivenix.farosh.libs.rx.rxbus;

import com.mivenix.farosh.models.Record;

public class UpdateVoiceFinishEvent {
    public long recordId;
    public Record record;

    public static UpdateVoiceFinishEvent create(long recordId, Record record) {
        return new UpdateVoiceFinishEvent(recordId, record);
    }

    private UpdateVoiceFinishEvent(long recordId, Record record) {
        this.recordId = recordId;
        this.record = record;
    }
}
