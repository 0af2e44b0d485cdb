package com.mivenix.farosh.libs.tasks;

/**
 * the sync task
 */
public interface SyncTask {
    public void doTask();
}
