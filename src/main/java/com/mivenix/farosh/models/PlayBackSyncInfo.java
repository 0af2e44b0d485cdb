/*
 * Write-only message with three setters. isDelete is an int, not a boolean, so callers pass 1 or
 * 0.
 */
package com.mivenix.farosh.models;

/**
 * One record to sync from the speech device, sent over MQTT; same field names as DeviceCache.
 * isDelete 1 deletes the audio from the device after the sync.
 */
public class PlayBackSyncInfo {
    private long userId;
    private long recordId;
    private int isDelete;

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public void setRecordId(long recordId) {
        this.recordId = recordId;
    }

    public void setIsDelete(int isDelete) {
        this.isDelete = isDelete;
    }
}
