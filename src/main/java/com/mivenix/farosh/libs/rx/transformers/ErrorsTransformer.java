/*
 * Turns a stream of materialized Notifications into a stream of their errors: onError items pass
 * the filter and are unwrapped, while onNext and onComplete items are dropped.
 */
package com.mivenix.farosh.libs.rx.transformers;

import androidx.annotation.NonNull;

import io.reactivex.Notification;
import io.reactivex.Observable;
import io.reactivex.ObservableTransformer;

public final class ErrorsTransformer<T> implements ObservableTransformer<Notification<T>, Throwable> {
    @Override
    @NonNull
    public Observable<Throwable> apply(@NonNull Observable<Notification<T>> notificationObservable) {
        return notificationObservable
                .filter(Notification::isOnError)
                .map(Notification::getError);
    }
}
