/*
 * Lazily creates one shared executor using double-checked locking. The volatile field makes the
 * fully built instance visible to every thread.
 */
package com.mivenix.farosh.libs.tasks;

/**
 * The app-wide queue of uploads of local voice files, run one task at a time (see
 * SyncTaskExecutor).
 */
public final class UpdateFileSyncExecutorSample extends SyncTaskExecutor {
    private static volatile UpdateFileSyncExecutorSample instance;

    private UpdateFileSyncExecutorSample() {
    }

    /**
     * The outer check skips locking once the instance exists. The inner check stops two threads
     * that both saw null from each building an instance.
     */
    public static UpdateFileSyncExecutorSample getInstance() {
        if (instance == null) {
            synchronized (UpdateFileSyncExecutorSample.class) {
                if (instance == null) {
                    instance = new UpdateFileSyncExecutorSample();
                }
            }
        }
        return instance;
    }
}
