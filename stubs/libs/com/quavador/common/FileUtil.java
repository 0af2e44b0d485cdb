// Stand-in for the unserved speech SDK: writes a recognition session's audio to a file
// (16 kHz, mono, 16-bit WAV header when asked).
package com.quavador.common;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

public class FileUtil {
    private static final String TAG = "FileUtil";
    private static final int SAMPLE_RATE = 16000;
    private static final int CHANNELS = 1;
    private static final int BITS = 16;

    private FileOutputStream mOut;
    private File mFile;

    public FileUtil(Context context) {
    }

    public synchronized void createFile(String path) {
        closeFile();
        mFile = new File(path);
        File parent = mFile.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        try {
            mOut = new FileOutputStream(mFile);
        } catch (IOException e) {
            Log.e(TAG, "createFile " + path + " failed: " + e);
            mOut = null;
        }
    }

    /** Writes a 44-byte WAV header with zero lengths; {@link #modifyWaveFileHeaderFileLength} fixes them. */
    public synchronized void writeWaveFileHeader() {
        write(waveHeader(0));
    }

    public synchronized void write(byte[] data) {
        if (mOut == null || data == null) return;
        try {
            mOut.write(data);
        } catch (IOException e) {
            Log.e(TAG, "write failed: " + e);
        }
    }

    public synchronized void closeFile() {
        if (mOut != null) {
            try {
                mOut.close();
            } catch (IOException e) {
                Log.e(TAG, "close failed: " + e);
            }
            mOut = null;
        }
    }

    /** Patches the RIFF and data lengths of the closed WAV file. */
    public synchronized void modifyWaveFileHeaderFileLength() {
        if (mFile == null || !mFile.exists()) return;
        try (RandomAccessFile raf = new RandomAccessFile(mFile, "rw")) {
            long dataLen = Math.max(0, raf.length() - 44);
            raf.seek(0);
            raf.write(waveHeader(dataLen));
        } catch (IOException e) {
            Log.e(TAG, "modify header failed: " + e);
        }
    }

    private static byte[] waveHeader(long dataLen) {
        long byteRate = (long) SAMPLE_RATE * CHANNELS * BITS / 8;
        long riffLen = dataLen + 36;
        byte[] h = new byte[44];
        put(h, 0, "RIFF");
        putInt(h, 4, riffLen);
        put(h, 8, "WAVE");
        put(h, 12, "fmt ");
        putInt(h, 16, 16);
        h[20] = 1; // PCM
        h[22] = (byte) CHANNELS;
        putInt(h, 24, SAMPLE_RATE);
        putInt(h, 28, byteRate);
        h[32] = (byte) (CHANNELS * BITS / 8);
        h[34] = (byte) BITS;
        put(h, 36, "data");
        putInt(h, 40, dataLen);
        return h;
    }

    private static void put(byte[] h, int off, String s) {
        for (int i = 0; i < 4; i++) h[off + i] = (byte) s.charAt(i);
    }

    private static void putInt(byte[] h, int off, long v) {
        for (int i = 0; i < 4; i++) h[off + i] = (byte) (v >> (8 * i));
    }
}
