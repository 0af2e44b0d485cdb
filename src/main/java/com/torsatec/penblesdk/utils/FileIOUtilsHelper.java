/*
 * Static helpers only; the private constructor prevents instances.
 */
package com.torsatec.penblesdk.utils;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.zip.CRC32;

/**
 * File helpers of the firmware push.
 */
public class FileIOUtilsHelper {

    private FileIOUtilsHelper() {
    }

    /**
     * A 32-bit id of the file's content (its CRC32), or 0 when the file cannot be read.
     */
    public static long getFileUid(String path) {
        // Streams the file in 8 KB chunks into CRC32 so it is never held whole. An empty file
        // yields 0, the same as a read failure.
        CRC32 crc = new CRC32();
        try (InputStream in = new FileInputStream(path)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                crc.update(buffer, 0, n);
            }
        } catch (Exception e) {
            TntBleLog.w("FileIOUtilsHelper", e, "getFileUid %s", path);
            return 0;
        }
        return crc.getValue();
    }
}
