/*
 * Numbers each reply task and wraps it in a CommandTask handed to CommandTaskExecutor. The
 * wrapper's doInBackground does no work and returns null; the task's doTask is called from
 * onSuccess.
 */
package com.lansalix.pen_sdk.command.response;

import android.util.Log;

import com.lansalix.pen_sdk.command.CommandTask;
import com.lansalix.pen_sdk.command.CommandTaskExecutor;
import com.lansalix.pen_sdk.tasks.BaseTask;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Runs the reply tasks one after another, in arrival order: like the request executor, each goes
 * through {@link CommandTaskExecutor} and its doTask runs on the main thread.
 */
public class CommandResponseExecutorSample {

    private static final String TAG = "CommandResponseExecutor";
    private static volatile CommandResponseExecutorSample sInstance;

    /**
     * Ids start at 1, and getAndIncrement gives distinct ids even when several threads enqueue at
     * once.
     */
    private final AtomicInteger count = new AtomicInteger(1);

    private CommandResponseExecutorSample() {
    }

    public static CommandResponseExecutorSample getInstance() {
        // Double-checked locking on the volatile field creates the single instance only once
        // across threads.
        if (sInstance == null) {
            synchronized (CommandResponseExecutorSample.class) {
                if (sInstance == null) {
                    sInstance = new CommandResponseExecutorSample();
                }
            }
        }
        return sInstance;
    }

    public void enqueue(final BaseTask task) {
        task.setId(count.getAndIncrement());
        CommandTaskExecutor.execute(new CommandTask<Object>() {
            @Override
            public Object doInBackground() {
                return null;
            }

            @Override
            public void onSuccess(Object result) {
                try {
                    task.doTask();
                } catch (RuntimeException e) {
                    Log.e(TAG, "task " + task.getId() + " failed", e);
                }
            }

            @Override
            public void onFail(Throwable e) {
            }
        });
    }
}
