/*
 * Lazily builds one Handler bound to the main looper and returns that same Handler to every
 * caller. Double-checked locking on the volatile field ensures only one is created.
 */
package com.mivenix.farosh.libs.tasks;

import android.os.Handler;
import android.os.Looper;

/**
 * the tiny task lib: the handler through which import tasks hand their results to the main
 * thread.
 */
public final class ImportFileTaskExecutor {
    private static volatile Handler mainThreadHandler;

    private ImportFileTaskExecutor() {
    }

    public static Handler getMainThreadHandler() {
        if (mainThreadHandler == null) {
            synchronized (ImportFileTaskExecutor.class) {
                if (mainThreadHandler == null) {
                    // getMainLooper binds the handler to the main thread whatever thread first
                    // calls this.
                    mainThreadHandler = new Handler(Looper.getMainLooper());
                }
            }
        }
        return mainThreadHandler;
    }
}
