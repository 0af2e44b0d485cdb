/*
 * Same guard pattern for keys: checkKey throws this unchecked exception on a null key and does
 * nothing otherwise.
 */
package com.michaelflisar.rxbus2.exceptions;

public class RxBusKeyIsNullException extends RuntimeException {

    public static void checkKey(Object key) {
        if (key == null)
            throw new RxBusKeyIsNullException();
    }

    public RxBusKeyIsNullException() {
        super("You can't use a null key!");
    }
}
