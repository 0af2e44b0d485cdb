// Replacement for the unserved RxBus2 library: the members this app calls, over RxJava 2.
package com.michaelflisar.rxbus2.rx;

/**
 * The thread a subscriber gets its events on: Main = the Android main thread, Background = an
 * io worker. Without a mode events arrive on the sender's thread.
 */
public enum RxBusMode {
    Main,
    Background
}
