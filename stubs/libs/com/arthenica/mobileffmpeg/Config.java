// Stand-in for mobile-ffmpeg's Config (not served): return codes, the last command's output, and
// the streaming MP2 decoder the pen SDK uses, which hands the MP2 bytes to the system's ffmpeg
// (reading MPEG audio from its stdin, writing 16-bit little-endian PCM to its stdout) and hands the
// PCM to the callback from a reader thread as it comes.
package com.arthenica.mobileffmpeg;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

public class Config {
    public static final int RETURN_CODE_SUCCESS = 0;
    public static final int RETURN_CODE_CANCEL = 255;
    private static final String TAG = "mobile-ffmpeg";

    private static volatile String lastCommandOutput = "";

    public interface Mp2DecodeCallback {
        /** PCM decoded so far; length = number of valid bytes in data. */
        void decodDataCallBack(byte[] data, int length);

        /** Called once after the end of the stream (an empty feed) has been decoded. */
        void decodFinishCallBack(byte[] bytes);
    }

    static void setLastCommandOutput(String output) {
        lastCommandOutput = output;
    }

    public static String getLastCommandOutput() {
        return lastCommandOutput;
    }

    public static void printLastCommandOutput(int logPriority) {
        Log.println(logPriority, TAG, lastCommandOutput);
    }

    private static Process mp2Process;
    private static OutputStream mp2In;
    private static Thread mp2Reader;
    private static Mp2DecodeCallback mp2Callback;

    /**
     * Starts a new MP2 decode session (an earlier one is stopped first).
     *
     * @param params kept for the call's signature
     * @return 0, or -1 when ffmpeg cannot be started
     */
    public static synchronized int startMp2Decode(Mp2DecodeCallback callback, byte[] params) {
        nativeStopMp2Decode();
        ProcessBuilder pb = new ProcessBuilder(FFmpeg.binary(), "-hide_banner", "-loglevel", "error",
                "-probesize", "32", "-analyzeduration", "0", "-f", "mp3", "-i", "pipe:0",
                "-flush_packets", "1", "-f", "s16le", "pipe:1");
        pb.redirectError(ProcessBuilder.Redirect.DISCARD);
        final Process process;
        try {
            process = pb.start();
        } catch (IOException e) {
            Log.e(TAG, "cannot start mp2 decode: " + e);
            return -1;
        }
        mp2Process = process;
        mp2In = process.getOutputStream();
        mp2Callback = callback;
        final Mp2DecodeCallback cb = callback;
        mp2Reader = new Thread(() -> {
            byte[] buf = new byte[4096];
            try (InputStream out = process.getInputStream()) {
                int n;
                while ((n = out.read(buf)) > 0) {
                    if (cb != null) cb.decodDataCallBack(Arrays.copyOf(buf, n), n);
                }
            } catch (IOException ignored) {
                // stream closed by a stop
            }
        }, "mp2-decode");
        mp2Reader.setDaemon(true);
        mp2Reader.start();
        return 0;
    }

    /**
     * Feeds MP2 bytes. An empty feed (length 0) ends the stream: it waits until all PCM has been
     * handed to the callback, then calls decodFinishCallBack.
     *
     * @return 0, or -1 when no session is running
     */
    public static synchronized int feedMp2DecodeData(byte[] data, int length) {
        if (mp2Process == null) {
            return -1;
        }
        try {
            if (length > 0) {
                mp2In.write(data, 0, Math.min(length, data.length));
                mp2In.flush();
                return 0;
            }
            mp2In.close();
            mp2Reader.join(10000);
            mp2Process.waitFor();
        } catch (IOException e) {
            Log.e(TAG, "mp2 decode feed failed: " + e);
            return -1;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        Mp2DecodeCallback cb = mp2Callback;
        mp2Process = null;
        mp2Callback = null;
        if (cb != null) cb.decodFinishCallBack(new byte[0]);
        return 0;
    }

    /** Stops the running MP2 decode session without waiting for its output. */
    public static synchronized void nativeStopMp2Decode() {
        if (mp2Process == null) return;
        try {
            mp2In.close();
        } catch (IOException ignored) {
        }
        mp2Process.destroy();
        mp2Process = null;
        mp2Callback = null;
    }
}
