/*
 * Scan states, each carrying an integer code read through getCode: -1 for idle and 1 for scanning.
 */
package com.lansalix.pen_sdk.ble.data;

/**
 * <p>描述：蓝牙扫描状态</p>
 */

public enum BleScanState {

    STATE_IDLE(-1),
    STATE_SCANNING(1);

    private int code;

    BleScanState(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
