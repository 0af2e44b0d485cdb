// Replacement for the unserved RxBus2 library: the members this app calls, over RxJava 2.
package com.michaelflisar.rxbus2.interfaces;

import io.reactivex.Observable;

/**
 * An owner that holds back bus events while it is paused. Events that arrive while
 * {@link #isBusResumed()} is false are kept and delivered, in order, when
 * {@link #getResumeObservable()} next emits true.
 */
public interface IRxBusQueue {
    boolean isBusResumed();

    Observable<Boolean> getResumeObservable();
}
