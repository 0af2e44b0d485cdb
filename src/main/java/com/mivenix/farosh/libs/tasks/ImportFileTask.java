/*
 * Runs doInBackground on whichever thread calls run, then posts the outcome to the main thread
 * through ImportFileTaskExecutor's handler: the result goes to onSuccess, any Throwable, Errors
 * included, goes to onFail.
 */
package com.mivenix.farosh.libs.tasks;

import android.util.Log;

import com.mivenix.farosh.BuildConfig;

/**
 * the tiny task lib
 */
public abstract class ImportFileTask<T> extends SimpleTask {
    @Override
    public void run() {
        // Debug builds only: logs the inherited priority with the running thread's name.
        if (BuildConfig.DEBUG) {
            Log.i("TinyTask", "[ImportFileTask] compare: priority = " + priority + ", taskName = " + Thread.currentThread().getName());
        }

        try {
            // Final so the posted Runnable can capture it; a null result is still delivered to
            // onSuccess.
            final T t = doInBackground();
            ImportFileTaskExecutor.getMainThreadHandler()
                    .post(new Runnable() {
                        @Override
                        public void run() {
                            onSuccess(t);
                        }
                    });

        } catch (final Throwable throwable) {
            ImportFileTaskExecutor.getMainThreadHandler().post(new Runnable() {
                @Override
                public void run() {
                    onFail(throwable);
                }
            });

        }
    }

    public abstract T doInBackground();

    public abstract void onSuccess(T t);

    public abstract void onFail(Throwable throwable);

    public ImportFileTask() {
        super();
    }

    public ImportFileTask(Priority priority) {
        super(priority);
    }
}
