/*
 * Computes the checksum bit by bit, most significant bit first, without a lookup table.
 */
package com.mivenix.farosh.libs.utils;

/**
 * CRC-16/XMODEM (polynomial 0x1021, initial value 0), the checksum of the device's Wi-Fi binding
 * messages.
 */
public final class CRC16Util {
    private CRC16Util() {
    }

    public static int CRC_XModem(final byte[] bytes) {
        int crc = 0;
        // Null gives 0, and so does an empty array, since the loop never runs.
        if (bytes == null) return crc;
        for (byte b : bytes) {
            crc ^= (b & 0xff) << 8;
            for (int i = 0; i < 8; i++) {
                // Bits above 16 pile up in the int but never feed back into the low 16, so one
                // mask at the end is enough. For example, the single byte 0x01 becomes 0x0100,
                // reaches 0x8000 after seven shifts, and the eighth shift gives 0x1021.
                crc = (crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1;
            }
        }
        return crc & 0xffff;
    }
}
