/*
 * Holds the id that SyncTaskExecutor.enqueue assigns; the id stays 0 until the task is queued, and
 * the work itself comes from SyncTask.
 */
package com.mivenix.farosh.libs.tasks;

/**
 * the sync task: one queued unit of an executor; it calls the executor's finish() when its work
 * is done. Ids are given by the executor when the task is queued.
 */
public abstract class BaseSyncTask implements SyncTask {
    private int id;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }
}
