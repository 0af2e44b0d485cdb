/*
 * Holds the write command constant DATA_WRITE_SINGLE, set to 1.
 */
package com.lansalix.pen_sdk.ble.data;

/**
 * <p>描述：蓝牙操作写的命令</p>
 */

public class BleWriteState {
    public static final int DATA_WRITE_SINGLE = 1;
}
