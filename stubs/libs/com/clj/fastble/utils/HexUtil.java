// Replacement for unserved FastBle (com.clj.fastble): a thin layer over the in-tree BLE core
// com.lansalix.pen_sdk.ble.
package com.clj.fastble.utils;

public class HexUtil {

    public static String formatHexString(byte[] data) {
        return com.lansalix.pen_sdk.ble.utils.HexUtil.formatHexString(data);
    }

    public static byte[] hexStringToBytes(String hexString) {
        return com.lansalix.pen_sdk.ble.utils.HexUtil.hexStringToBytes(hexString);
    }
}
