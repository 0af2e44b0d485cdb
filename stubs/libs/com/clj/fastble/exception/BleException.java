// Replacement for unserved FastBle (com.clj.fastble): a thin layer over the in-tree BLE core
// com.lansalix.pen_sdk.ble.
package com.clj.fastble.exception;

public class BleException extends com.lansalix.pen_sdk.ble.exception.BleException {

    public BleException(int code, String description) {
        super(code, description);
    }

    public static BleException of(com.lansalix.pen_sdk.ble.exception.BleException e) {
        return e instanceof BleException ? (BleException) e : new BleException(e.getCode(), e.getDescription());
    }
}
