/*
 * Event holding a record id and a time, reused as one static object kept apart from the activity
 * variant's.
 */
package com.mivenix.farosh.libs.rx.rxbus;

public class RefreshRecordTimeEvent {
    public long time;
    public long recordId;

    public static RefreshRecordTimeEvent instance;

    private RefreshRecordTimeEvent(long recordId, long time) {
        this.time = time;
        this.recordId = recordId;
    }

    public static RefreshRecordTimeEvent create(long recordId, long time) {
        // Later calls overwrite the same object, so a reference kept from an earlier call sees the
        // newest values.
        if (null == instance)
            instance = new RefreshRecordTimeEvent(recordId, time);
        else {
            instance.time = time;
            instance.recordId = recordId;
        }
        return instance;
    }
}
