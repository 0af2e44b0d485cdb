/*
 * Offers read-only progress and task type ints; nothing here sets them, so both start at 0.
 */
package com.mivenix.farosh.models;

public class OfflineTranslateMessage {
    private int progress;
    private int taskType;

    public int getProgress() {
        return progress;
    }

    public int getTaskType() {
        return taskType;
    }
}
