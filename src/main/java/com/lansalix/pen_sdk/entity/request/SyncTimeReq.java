/*
 * Time-sync payload holding a timestamp and a time zone. Its private fields have no getters and
 * are set once through create.
 */
package com.lansalix.pen_sdk.entity.request;

public class SyncTimeReq {
    private long time;
    private int time_zone;

    private SyncTimeReq(long time, int time_zone) {
        this.time = time;
        this.time_zone = time_zone;
    }

    public static SyncTimeReq create(long time, int time_zone) {
        return new SyncTimeReq(time, time_zone);
    }
}
