// Replacement for the unserved Luban image compression library: the members this app calls.
package top.zibin.luban;

import java.io.File;

public interface OnCompressListener {
    /**
     * Before the first file is compressed, on the main thread.
     */
    void onStart();

    /**
     * Once per compressed file, on the main thread.
     */
    void onSuccess(File file);

    /**
     * Once per file that could not be compressed, on the main thread.
     */
    void onError(Throwable e);
}
