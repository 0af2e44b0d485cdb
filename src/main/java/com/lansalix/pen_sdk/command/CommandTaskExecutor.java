/*
 * Offers one shared worker thread and one lazily built main-thread Handler: execute() queues a
 * task on the worker, and getMainThreadHandler() is how results reach the main thread.
 */
package com.lansalix.pen_sdk.command;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs command tasks on a worker thread; results are handed to the main thread through
 * {@link #getMainThreadHandler()}.
 */
public class CommandTaskExecutor {

    /**
     * A single thread runs tasks one at a time in submit order; as a daemon it does not keep the
     * JVM from exiting.
     */
    private static final ExecutorService WORKER = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "CommandTaskExecutor");
        t.setDaemon(true);
        return t;
    });
    private static volatile Handler mainThreadHandler;

    private CommandTaskExecutor() {
    }

    public static Handler getMainThreadHandler() {
        // Double-checked locking on the volatile field builds the Handler only once, even when
        // several threads ask at the same time.
        if (mainThreadHandler == null) {
            synchronized (CommandTaskExecutor.class) {
                if (mainThreadHandler == null) {
                    mainThreadHandler = new Handler(Looper.getMainLooper());
                }
            }
        }
        return mainThreadHandler;
    }

    public static void execute(CommandTask task) {
        WORKER.execute(task);
    }
}
