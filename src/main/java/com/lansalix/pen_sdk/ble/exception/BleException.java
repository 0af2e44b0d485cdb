/*
 * Holds a failed BLE operation as a value: a code and a text, both fixed at construction and read
 * back through getters. It implements Serializable but is not a Throwable, so it is handed on
 * rather than thrown, and the constructor keeps any int it is given, not only the three constants.
 */
package com.lansalix.pen_sdk.ble.exception;

import java.io.Serializable;

/**
 * A failed BLE operation: a numeric code (100 timeout, 101 gatt, 102 other) and a description.
 */
public class BleException implements Serializable {

    public static final int ERROR_CODE_TIMEOUT = 100;
    public static final int ERROR_CODE_GATT = 101;
    public static final int ERROR_CODE_OTHER = 102;

    private int code;
    private String description;

    public BleException(int code, String description) {
        this.code = code;
        this.description = description;
    }

    public int getCode() {
        return code;
    }

    public String getDescription() {
        return description;
    }

    @Override
    public String toString() {
        return "BleException { code=" + code + ", description='" + description + "'}";
    }
}
