/*
 * Event holding a record id and a time, handed out as one shared mutable object rather than a
 * fresh one per call.
 */
package com.mivenix.farosh.libs.rx.rxbus;

public class RefreshRecordActivityTimeEvent {
    public long time;
    public long recordId;
    public static RefreshRecordActivityTimeEvent instance;

    private RefreshRecordActivityTimeEvent(long recordId, long time) {
        this.time = time;
        this.recordId = recordId;
    }

    public static RefreshRecordActivityTimeEvent create(long recordId, long time) {
        // Only the first call allocates; after create(1, 100) then create(2, 200), both returned
        // references read recordId 2, time 200.
        if (null == instance)
            instance = new RefreshRecordActivityTimeEvent(recordId, time);
        else {
            instance.recordId = recordId;
            instance.time = time;
        }
        return instance;
    }
}
