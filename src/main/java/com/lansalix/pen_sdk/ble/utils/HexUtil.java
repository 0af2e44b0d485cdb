/*
 * Converts byte arrays to hex text and back; the two methods share no state. Output of
 * formatHexString read back by hexStringToBytes gives the same bytes, except that an empty array
 * comes back as null.
 */
package com.lansalix.pen_sdk.ble.utils;

/**
 * Hex text of byte arrays: lowercase, two digits a byte, no separators.
 */
public class HexUtil {

    private static final char[] DIGITS_LOWER = "0123456789abcdef".toCharArray();

    public static String formatHexString(byte[] data) {
        if (data == null || data.length < 1) {
            return "";
        }
        StringBuilder sb = new StringBuilder(data.length * 2);
        for (byte b : data) {
            // The masks are needed because bytes are signed: for 0xFF, b >> 4 is -1, and & 0x0F
            // turns it into 15, so the byte prints as "ff".
            sb.append(DIGITS_LOWER[(b >> 4) & 0x0F]).append(DIGITS_LOWER[b & 0x0F]);
        }
        return sb.toString();
    }

    /**
     * Parses hex text (either case, optional "0x" prefix) into bytes; an odd trailing digit is
     * dropped. Null or empty text gives null.
     */
    public static byte[] hexStringToBytes(String hexString) {
        // Whitespace-only text also gives null, while "0x" alone gives an empty array.
        if (hexString == null || hexString.trim().isEmpty()) {
            return null;
        }
        hexString = hexString.trim().toLowerCase();
        if (hexString.startsWith("0x")) {
            hexString = hexString.substring(2);
        }
        // Example: "0xA1b" becomes "a1b", and 3 / 2 = 1, so only the byte 0xa1 is produced.
        int length = hexString.length() / 2;
        byte[] d = new byte[length];
        for (int i = 0; i < length; i++) {
            d[i] = (byte) (Character.digit(hexString.charAt(2 * i), 16) << 4
                    | Character.digit(hexString.charAt(2 * i + 1), 16));
        }
        return d;
    }
}
