/*
 * Downloads one file over HTTP on the executor thread and streams it to disk in 8 KiB chunks,
 * reporting each stage to a listener through a main-thread Handler. Cancellation is cooperative:
 * cancel sets a flag that is checked before the request and between chunks. It also cancels the
 * live OkHttp call, so a blocked read fails with an exception, which is then reported as onCancel.
 */
package com.mivenix.farosh.services.filedownload;

import android.os.Handler;
import android.os.Looper;

import com.mivenix.farosh.models.DownloadProgressMessage;
import com.mivenix.farosh.services.filedownload.entity.DownloadEntity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * One HTTP GET of entity.url into entity.filePath/entity.fileName. The listener is called on the
 * main thread: onStart, onProgress after each chunk written, then onFinish; or onError with the
 * HTTP status (ERROR_IO when the URL is unusable or the transfer itself failed), or onCancel.
 */
public class DownloadTask implements Runnable {
    public static final int ERROR_IO = -1;
    private static final int BUFFER_SIZE = 8 * 1024;

    private final DownloadEntity entity;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private DownloadTaskListener listener;
    private OkHttpClient client;
    /**
     * Written on the executor thread and read by cancel from another thread, so both fields are
     * volatile.
     */
    private volatile Call call;
    private volatile boolean cancelled;

    public DownloadTask(DownloadEntity entity) {
        this.entity = entity;
    }

    public void setListener(DownloadTaskListener listener) {
        this.listener = listener;
    }

    void setClient(OkHttpClient client) {
        this.client = client;
    }

    void cancel() {
        cancelled = true;
        // Copied to a local so that the null check and the cancel act on the same call.
        Call c = call;
        if (c != null) {
            c.cancel();
        }
    }

    void queued() {
        post(l -> l.onQueue(this));
    }

    @Override
    public void run() {
        if (cancelled) {
            post(l -> l.onCancel(this));
            return;
        }
        post(l -> l.onStart(this));
        post(l -> l.onConnecting(this));
        // try-with-resources closes the response on every path, including the early error return.
        try (Response response = execute()) {
            ResponseBody body = response.body();
            if (!response.isSuccessful() || body == null) {
                final int code = response.code();
                post(l -> l.onError(this, code));
                return;
            }
            // A known size in the entity wins over the header. contentLength is -1 when the server
            // sends none, so total can be -1.
            final long total = entity.totalSize > 0 ? entity.totalSize : body.contentLength();
            File dir = new File(entity.filePath);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            long done = 0;
            try (InputStream in = body.byteStream();
                 OutputStream out = new FileOutputStream(new File(dir, entity.fileName))) {
                byte[] buffer = new byte[BUFFER_SIZE];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    // Checked before writing, so a chunk read after cancel is dropped.
                    if (cancelled) {
                        break;
                    }
                    out.write(buffer, 0, n);
                    done += n;
                    // A fresh message is created for each chunk, because the post runs later on
                    // the main thread while done keeps changing.
                    final DownloadProgressMessage progress = DownloadProgressMessage.create(done, total);
                    post(l -> l.onProgress(this, progress));
                }
            }
            if (cancelled) {
                post(l -> l.onCancel(this));
            } else {
                post(l -> l.onFinish(this));
            }
        } catch (IOException | RuntimeException e) {
            // A cancelled call usually surfaces as an IOException from execute or read, so the
            // flag decides between onCancel and onError.
            if (cancelled) {
                post(l -> l.onCancel(this));
            } else {
                post(l -> l.onError(this, ERROR_IO));
            }
        }
    }

    /**
     * Throws a RuntimeException for a missing URL or one that is not http(s).
     */
    private Response execute() throws IOException {
        call = client.newCall(new Request.Builder().url(entity.url).build());
        return call.execute();
    }

    private interface Callback {
        void call(DownloadTaskListener listener);
    }

    private void post(Callback callback) {
        mainHandler.post(() -> {
            // The listener is read at delivery time, so one set or cleared after posting is the
            // one used.
            DownloadTaskListener l = listener;
            if (l != null) {
                callback.call(l);
            }
        });
    }
}
