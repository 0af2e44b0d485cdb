/*
 * Holds two subjects that a view model's streams build on: intents pushed in by the activity, and
 * a destroy signal that ends every stream passed through bindToLifecycle.
 */
package com.mivenix.farosh.libs;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import io.reactivex.Observable;
import io.reactivex.ObservableTransformer;
import io.reactivex.subjects.BehaviorSubject;
import io.reactivex.subjects.PublishSubject;

/**
 * Base of the view models. BaseActivity builds one per activity with the Environment, feeds it
 * the activity's intents and destroys it with the activity. View holders build theirs directly
 * and never destroy them. The type parameter names the view the model belongs to.
 */
public class ActivityViewModel<ViewType> {
    private final BehaviorSubject<Intent> intent = BehaviorSubject.create();
    /**
     * A PublishSubject doesn't replay, so only streams subscribed before onDestroy fires are ended
     * by it.
     */
    private final PublishSubject<Boolean> destroyed = PublishSubject.create();

    public ActivityViewModel(final @NonNull Environment environment) {
    }

    /**
     * Called by BaseActivity from its onCreate, before the intent is fed.
     */
    @CallSuper
    protected void onCreate(final @NonNull Context context, final @Nullable Bundle savedInstanceState) {
    }

    /**
     * Takes an intent from the activity (its start intent and each new one).
     */
    public void intent(final @Nullable Intent intent) {
        // Null is dropped because RxJava subjects reject null values.
        if (intent != null) {
            this.intent.onNext(intent);
        }
    }

    /**
     * The activity's intents; the latest one is replayed to late subscribers.
     */
    protected @NonNull Observable<Intent> intent() {
        return this.intent;
    }

    /**
     * Called by BaseActivity from its onDestroy; ends every stream bound with bindToLifecycle.
     */
    @CallSuper
    protected void onDestroy() {
        this.destroyed.onNext(true);
    }

    /**
     * Ends the stream when the view model is destroyed.
     */
    public @NonNull <T> ObservableTransformer<T, T> bindToLifecycle() {
        // takeUntil completes the stream as soon as destroyed emits and disposes the upstream
        // subscription.
        return source -> source.takeUntil(this.destroyed);
    }
}
