/*
 * Tests a received frame for a start or end marker by reading six bytes as one number and
 * comparing it with a constant. Both checks return false for null or too-short data instead of
 * throwing.
 */
package com.lansalix.pen_sdk.utils;

/**
 * Frame markers of the pen protocol: a first frame carries the first-frame magic at bytes 2..7,
 * a last frame ends with the last-frame magic.
 */
public class ProtocolUtil {

    private static final long FIRST_FRAME_FLAG = 107105435790640L;
    private static final long LAST_FRAME_FLAG = 107105435790641L;

    public static boolean checkIsFirstFrame(byte[] data) {
        // Bytes 2..7 must exist, so the frame needs at least 8 bytes.
        if (data == null || data.length < 8) {
            return false;
        }
        return readUInt48(data, 2) == FIRST_FRAME_FLAG;
    }

    public static boolean checkIsLastFrame(byte[] data) {
        if (data == null || data.length < 6) {
            return false;
        }
        return readUInt48(data, data.length - 6) == LAST_FRAME_FLAG;
    }

    private static long readUInt48(byte[] data, int off) {
        long v = 0;
        for (int i = 0; i < 6; i++) {
            // Unlike BleCommUtils, this reads the most significant byte first.
            v = (v << 8) | (data[off + i] & 0xFF);
        }
        return v;
    }
}
