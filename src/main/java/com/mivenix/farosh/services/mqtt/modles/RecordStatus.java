/*
 * Is filled by Gson from the array in record/info data. MqttManager reads only recordId and
 * whether status is set, so a missing status counts as not recording.
 */
package com.mivenix.farosh.services.mqtt.modles;

/**
 * Recording state of one bound device, from MQTT record/info; times are in milliseconds.
 */
public class RecordStatus {
    private String deviceId;
    private long recordId;
    /**
     * Stays null when the message has no status.
     */
    private Status status;
    private long startTime;
    private long duration;
    private int offlineRecord;

    public String getDeviceId() {
        return deviceId;
    }

    public long getRecordId() {
        return recordId;
    }

    public Status getStatus() {
        return status;
    }

    public long getStartTime() {
        return startTime;
    }

    /**
     * Time already recorded before startTime.
     */
    public long getDuration() {
        return duration;
    }

    public int getOfflineRecord() {
        return offlineRecord;
    }

    public enum Status {
        RECORDING,
        PAUSED
    }
}
