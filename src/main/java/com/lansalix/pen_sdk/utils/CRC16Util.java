/*
 * Computes the 16-bit CRC one bit at a time, taking the most significant bit of each byte first; a
 * null array gives 0.
 */
package com.lansalix.pen_sdk.utils;

/**
 * CRC-16/XMODEM (poly 0x1021, init 0, no reflection, no final xor).
 */
public class CRC16Util {

    public static int CRC_XModem(byte[] bytes) {
        int crc = 0x0000;
        int polynomial = 0x1021;
        if (bytes == null) {
            return crc;
        }
        for (byte b : bytes) {
            for (int i = 0; i < 8; i++) {
                boolean bit = ((b >> (7 - i) & 1) == 1);
                boolean c15 = ((crc >> 15 & 1) == 1);
                crc <<= 1;
                // Example: for the single byte 0x01, the first seven bits leave crc at 0, and the
                // last bit sets it to 0x1021.
                if (c15 ^ bit) {
                    crc ^= polynomial;
                }
            }
        }
        // Left shifts carry bits above bit 15 into the int, and the mask keeps only the 16-bit
        // result.
        return crc & 0xFFFF;
    }
}
