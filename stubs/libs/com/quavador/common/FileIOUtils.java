// Stand-in for the unserved speech SDK: file write helper.
package com.quavador.common;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

public class FileIOUtils {

    /**
     * Writes bytes to the file through a FileChannel, creating parent folders.
     *
     * @param append  true appends to an existing file, false replaces it
     * @param isForce true forces the written bytes to the storage device
     * @return true when all bytes were written
     */
    public static boolean writeFileFromBytesByChannel(String filePath, byte[] bytes, boolean append,
                                                      boolean isForce) {
        if (filePath == null || bytes == null) {
            return false;
        }
        File file = new File(filePath);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            return false;
        }
        try (FileOutputStream out = new FileOutputStream(file, append);
             FileChannel channel = out.getChannel()) {
            ByteBuffer buffer = ByteBuffer.wrap(bytes);
            while (buffer.hasRemaining()) {
                channel.write(buffer);
            }
            if (isForce) {
                channel.force(true);
            }
            return true;
        } catch (IOException e) {
            Log.e("FileIOUtils", "write " + filePath + " failed: " + e);
            return false;
        }
    }
}
