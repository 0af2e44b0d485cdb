// Stand-in for com.actions.bluetooth.ota.OTAManager of the vendor's OTA SDK (not served). It reads
// the firmware file on prepare() (status 3 = prepared) and on upgrade() sends it through the
// device link in 128-byte blocks, reporting progress and status 5 (done) or an error.
package com.actions.bluetooth.ota;

import com.actions.ibluz.factory.IBluzDevice;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class OTAManager {

    public static final int STATUS_PREPARED = 3;
    public static final int STATUS_DONE = 5;
    private static final int BLOCK = 128;

    private final IBluzDevice.IO io;
    private volatile OTAListener listener;
    private volatile String otaFile;
    private volatile byte[] firmware;
    private volatile boolean released;

    public OTAManager(IBluzDevice.IO io) {
        this.io = io;
    }

    public void setListener(OTAListener listener) {
        this.listener = listener;
    }

    public void setOTAFile(String path) {
        this.otaFile = path;
    }

    public void prepare() {
        File file = otaFile == null ? null : new File(otaFile);
        if (file == null || !file.isFile()) {
            error(1, "ota file not found: " + otaFile);
            return;
        }
        try (InputStream in = new FileInputStream(file)) {
            byte[] data = new byte[(int) file.length()];
            int off = 0;
            int n;
            while (off < data.length && (n = in.read(data, off, data.length - off)) > 0) {
                off += n;
            }
            firmware = data;
        } catch (IOException e) {
            error(2, "ota file unreadable: " + e.getMessage());
            return;
        }
        OTAListener l = listener;
        if (l != null) {
            l.onStatus(STATUS_PREPARED);
        }
    }

    public void upgrade() {
        final byte[] data = firmware;
        if (data == null) {
            error(3, "not prepared");
            return;
        }
        new Thread(() -> {
            for (int off = 0; off < data.length && !released; off += BLOCK) {
                int n = Math.min(BLOCK, data.length - off);
                byte[] block = new byte[n];
                System.arraycopy(data, off, block, 0, n);
                if (io == null || !io.write(block)) {
                    error(4, "write failed at " + off);
                    return;
                }
                OTAListener l = listener;
                if (l != null) {
                    l.onProgress(off + n, data.length);
                }
            }
            OTAListener l = listener;
            if (!released && l != null) {
                l.onStatus(STATUS_DONE);
            }
        }).start();
    }

    public void release() {
        released = true;
        firmware = null;
    }

    private void error(int code, String message) {
        OTAListener l = listener;
        if (l != null) {
            l.onError(code, message);
        }
    }

    public interface OTAListener {
        void onStatus(int status);

        void onAudioDataReceived(int channel, int sampleRate, byte[] data);

        void onRemoteStatusReceived(RemoteStatus status);

        void onProgress(int current, int total);

        void onError(int code, String message);
    }
}
