/*
 * Wraps a free-text description in a BleException with code 102.
 */
package com.lansalix.pen_sdk.ble.exception;

public class OtherException extends BleException {

    public OtherException(String description) {
        super(102, description);
    }
}
