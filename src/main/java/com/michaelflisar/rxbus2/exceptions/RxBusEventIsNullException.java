/*
 * Unchecked exception with a static guard: checkEvent throws it when the given event is null and
 * otherwise returns without effect.
 */
package com.michaelflisar.rxbus2.exceptions;

public class RxBusEventIsNullException extends RuntimeException {

    public static void checkEvent(Object event) {
        if (event == null)
            throw new RxBusEventIsNullException();
    }

    public RxBusEventIsNullException() {
        super("You can't send a null event!");
    }
}
