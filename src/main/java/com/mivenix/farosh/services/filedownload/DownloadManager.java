/*
 * Holds one OkHttpClient and one single-thread executor for the whole app, so downloads share
 * connections and run strictly in the order they were added.
 */
package com.mivenix.farosh.services.filedownload;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.OkHttpClient;

/**
 * Runs download tasks one after another on a background thread, over one OkHttp client.
 */
public class DownloadManager {
    /**
     * volatile lets the double-checked lock in getInstance see a fully built instance; only the
     * first caller that gets inside the lock constructs it.
     */
    private static volatile DownloadManager instance;

    private final OkHttpClient client = new OkHttpClient();
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    private DownloadManager() {
    }

    public static DownloadManager getInstance() {
        if (instance == null) {
            synchronized (DownloadManager.class) {
                if (instance == null) {
                    instance = new DownloadManager();
                }
            }
        }
        return instance;
    }

    public void addTask(DownloadTask task) {
        // The client must be set before the executor can start the task, because run uses it to
        // make the call.
        task.setClient(client);
        task.queued();
        executor.execute(task);
    }

    /**
     * Stops the task whether it is still queued or running; the listener gets onCancel.
     */
    public void cancelTask(DownloadTask task) {
        if (task != null) {
            task.cancel();
        }
    }
}
