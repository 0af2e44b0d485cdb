/*
 * Carries the parameters of a record mark: device id, source, timestamp and remarks, each with a
 * getter and a setter. A new instance starts with null strings and a timestamp of 0 until the
 * setters fill them, and nothing here checks the values.
 */
package com.mivenix.farosh.models;

public class MarkRecordParams {
    private String deviceId;
    private String from;// 打点来源
    private long timestamps;
    private String remarks;

    public String getDeviceId() {
        return this.deviceId;

    }

    public String getFrom() {
        return this.from;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public long getTimestamps() {
        return this.timestamps;
    }

    public void setTimestamps(long timestamps) {
        this.timestamps = timestamps;
    }

    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }
}
