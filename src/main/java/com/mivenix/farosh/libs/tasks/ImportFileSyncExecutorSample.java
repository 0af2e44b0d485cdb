/*
 * Lazily creates one shared executor using double-checked locking. The volatile field makes the
 * fully built instance visible to every thread.
 */
package com.mivenix.farosh.libs.tasks;

/**
 * The app-wide queue of imports and device file syncs, run one task at a time (see
 * SyncTaskExecutor).
 */
public final class ImportFileSyncExecutorSample extends SyncTaskExecutor {
    private static volatile ImportFileSyncExecutorSample instance;

    private ImportFileSyncExecutorSample() {
    }

    /**
     * The outer check skips locking once the instance exists. The inner check stops two threads
     * that both saw null from each building an instance.
     */
    public static ImportFileSyncExecutorSample getInstance() {
        if (instance == null) {
            synchronized (ImportFileSyncExecutorSample.class) {
                if (instance == null) {
                    instance = new ImportFileSyncExecutorSample();
                }
            }
        }
        return instance;
    }
}
