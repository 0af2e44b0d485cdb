/*
 * Counterpart to the errors transformer: from a stream of Notifications it keeps only onNext items
 * and unwraps their values, dropping error and completion notifications, so a materialized error
 * never reaches this output.
 */
package com.mivenix.farosh.libs.rx.transformers;

import androidx.annotation.NonNull;

import io.reactivex.Notification;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;

public final class ValuesTransformer<T> implements ObservableTransformer<Notification<T>, T> {
    @NonNull
    @Override
    public ObservableSource<T> apply(Observable<Notification<T>> notificationObservable) {
        return notificationObservable
                .filter(Notification::isOnNext)
                .map(Notification::getValue);
    }
}
