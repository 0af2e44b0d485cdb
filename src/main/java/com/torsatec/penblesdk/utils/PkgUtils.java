/*
 * Turns raw Bluetooth LE data into values: it trims trailing zero bytes, reads a flag from a
 * received message, and decodes a scan result into a BleDevice. parseBleDevice walks the first
 * manufacturer-specific entry of the scan record as a chain of length-prefixed fields, moving a
 * single index forward. Every field it cannot reach keeps its default value.
 */
package com.torsatec.penblesdk.utils;

import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.util.SparseArray;

import com.torsatec.penblesdk.entity.BleDevice;

import java.util.Locale;

public class PkgUtils {

    public static byte[] trimTrailingZeros (byte[] in) {
        if (in.length < 2)
            return in;

        // the last byte is always dropped; a run of zeros reaching index 1 yields an empty array
        int n = in.length - 1;
        // Scanning stops at the first pair that is not two equal zero bytes; for {1,2,3,0} n stays
        // 3 and the result is {1,2,3}, while {1,2,0,0,0} trims to {1,2}.
        while (n > 1) {
            if (in[n] == 0 && in[n] == in[n-1]) {
                n--;
            } else {
                break;
            }
        }
        if (n <= 1) {
            n = 0;
        }

        byte[] out = new byte[n];

        if (n == 0) {
            return out;
        }

        System.arraycopy(in, 0, out, 0, n);

        return out;
    }

    public static int readPkgFlag(byte[] recMsg) {
        // Reads the 16-bit unsigned value at byte offset 4 of the message.
        return TntBleCommUtils.getInstance().readUInt16(recMsg, 4);
    }

    public static BleDevice parseBleDevice(ScanResult result) {
        String name = result.getDevice().getName();
        String address = result.getDevice().getAddress();
        int rssi = result.getRssi();
        long uid = 0;
        int companyId = 0;
        int clientId = 0;
        long productId = 0;
        String serialNumber = "";
        String twd = "";
        ScanRecord scanRecord = result.getScanRecord();
        if (scanRecord != null) {
            try {
                SparseArray<byte[]> specificData = scanRecord.getManufacturerSpecificData();
                if (specificData != null && specificData.size() > 0) {
                    // Only the first company entry is decoded, and its key becomes companyId.
                    companyId = specificData.keyAt(0);
                    byte[] bytes = specificData.get(companyId);
                    if (bytes != null &&
                            bytes.length > 0) {
                        TntBleLog.v("manufacturerSpecificData:", ByteUtils.toHexStringUpper(bytes));

                        int idx = 0;
                        byte idLen = bytes[idx++];
                        // Each ">" check also requires the byte after the field, which holds the
                        // next length prefix.
                        if (bytes.length > idx + idLen) {
                            productId = TntBleCommUtils.getInstance().readInt(idLen * 8, bytes, idx);
                            idx += idLen;

                            byte snLen = bytes[idx++];
                            if (bytes.length > idx + 1) {
                                // The serial number is one byte taken as a character, followed by
                                // the remaining snLen-1 bytes read as a number padded to four
                                // digits; with snLen 3, 'A' and the value 12, it reads "A0012".
                                serialNumber = new String(bytes, idx, 1);
                                snLen--;
                                idx++;
                                if (bytes.length > idx + snLen) {
                                    serialNumber += String.format(Locale.getDefault(), "%04d", TntBleCommUtils.getInstance().readInt(snLen * 8, bytes, idx));
                                    idx += snLen;
                                    byte p = bytes[idx++];
                                    if (bytes.length > idx + p) {
                                        byte[] mSSIDArray = new byte[p];
                                        System.arraycopy(bytes, idx, mSSIDArray, 0, p);
                                        // For product 901 or 705, and for other products whose
                                        // field is shorter than 10 bytes, the field is followed by
                                        // a 16-bit clientId and uid is read from the last byte
                                        // alone. Longer fields are instead followed by a
                                        // length-prefixed uid, and clientId stays 0.
                                        if (productId == 901L || productId == 705L) {
                                            for (int i = 0; i < mSSIDArray.length; i++) {
                                                if (mSSIDArray[i] != 0x00) {
                                                    // The field is kept as text only when at least one
                                                    // byte is nonzero; an all-zero field leaves twd
                                                    // empty.
                                                    twd = new String(mSSIDArray);
                                                    break;
                                                }
                                            }

                                            clientId = TntBleCommUtils.getInstance().readUInt16(bytes, idx + p);

                                            idx = bytes.length - 1;
                                            p = 1;
                                        } else {
                                            if (p < 10) {
                                                twd = ByteUtils.toHexStringUpper(mSSIDArray);
                                                clientId = TntBleCommUtils.getInstance().readUInt16(bytes, idx + p);
                                                idx = bytes.length - 1;
                                                p = 1;
                                            } else {
                                                for (int i = 0; i < mSSIDArray.length; i++) {
                                                    if (mSSIDArray[i] != 0x00) {
                                                        twd = new String(mSSIDArray);
                                                        break;
                                                    }
                                                }
                                                idx += p;
                                                p = bytes[idx++];
                                            }
                                        }
                                        // Here ">=" allows the uid to end exactly at the last
                                        // byte.
                                        if (bytes.length >= idx + p) {
                                            uid = TntBleCommUtils.getInstance().readInt(p * 8, bytes, idx);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // Any exception during decoding is logged, and the values decoded so far are still
                // used.
                TntBleLog.d("PkgUtils", "convertManufacturerSpecificData2BleDevice:" + e.getMessage());
            }
        }
        // twd passes through a character-class filter before it goes into the BleDevice.
        return new BleDevice(name, address, rssi, companyId, productId, serialNumber, twd.replaceAll("[^a-zA-Z0-9_-\\u2E80-\\u9FFF]", ""), uid, clientId);
    }
}
