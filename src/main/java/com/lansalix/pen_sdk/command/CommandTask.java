package com.lansalix.pen_sdk.command;

import com.lansalix.pen_sdk.tasks.Priority;
import com.lansalix.pen_sdk.tasks.SimpleTask;

/**
 * The CommandTask to an operation.
 */
public abstract class CommandTask<T> extends SimpleTask {

    public CommandTask() {
    }

    public CommandTask(Priority priority) {
        super(priority);
    }

    public abstract T doInBackground();

    /**
     * Runs doInBackground on the calling thread, then hands either the result or any Throwable to
     * the main thread, so exactly one of onSuccess or onFail is posted per run.
     */
    @Override
    public void run() {
        try {
            final T t = doInBackground();
            CommandTaskExecutor.getMainThreadHandler().post(new Runnable() {
                @Override
                public void run() {
                    onSuccess(t);
                }
            });
        } catch (final Throwable throwable) {
            CommandTaskExecutor.getMainThreadHandler().post(new Runnable() {
                @Override
                public void run() {
                    onFail(throwable);
                }
            });
        }
    }

    /**
     * Call after the execution of the doInBackground is complete.
     * This method is invoked on the main thread.
     *
     * @param result The computed result.
     */
    public abstract void onSuccess(T result);

    /**
     * Call when an exception occurs.
     * This method is invoked on the main thread.
     *
     * @param e error.
     */
    public abstract void onFail(Throwable e);

}
