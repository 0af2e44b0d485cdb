/*
 * Callback contract for a download task's lifecycle: implementers must handle start and finish,
 * while queue, connecting, pause, cancel, error-code and progress callbacks default to doing
 * nothing.
 */
package com.mivenix.farosh.services.filedownload;

import com.mivenix.farosh.models.DownloadProgressMessage;

public interface DownloadTaskListener {

    void onStart(DownloadTask task);
    void onFinish(DownloadTask task);

    default void onQueue(DownloadTask task){}
    default void onConnecting(DownloadTask task){}
    default void onPause(DownloadTask task){}
    default void onCancel(DownloadTask task){}
    default void onError(DownloadTask task, int errorCode){}
    default void onProgress(DownloadTask task, DownloadProgressMessage progress){}
}
