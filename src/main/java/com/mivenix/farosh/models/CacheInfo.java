/*
 * Read-only report of one device file's progress: dirName names the file, userId its owner, and
 * status is a raw int that is matched against the Action values.
 */
package com.mivenix.farosh.models;

/**
 * Progress report for one file on the speech device (MQTT file_operation_status); status is an
 * Action value, also stored in DeviceCache.status. 0 is no action yet.
 */
public class CacheInfo {
    private String dirName;
    private int status;
    private long userId;

    public String getDirName() {
        return dirName;
    }

    public int getStatus() {
        return status;
    }

    public long getUserId() {
        return userId;
    }

    /**
     * Each constant carries a fixed int. Compare status with getValue(), not ordinal(): ordinals
     * start at 0 and values at 1, so UPLOADING has ordinal 1 but value 2.
     */
    public enum Action {
        WAITING_UPLOAD(1),
        UPLOADING(2),
        UPLOAD_SUCCESS_NO_DELETE(3),
        UPLOAD_SUCCESS_DELETED(4),
        UPLOAD_FAIL(5),
        WAITING_DELETE(6),
        DELETING(7),
        DELETE_SUCCESS(8),
        DELETE_FAIL(9),
        DELETE_RECORDING_FAIL(10),
        DELETE_PLAYING_FAIL(11),
        DELETE_COLLECTED_FAIL(12),
        NO_SYNC_LIMIT(13);

        private final int value;

        Action(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }
}
