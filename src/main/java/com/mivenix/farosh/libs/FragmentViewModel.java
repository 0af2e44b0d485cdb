/*
 * Base of the view models that BaseFragment drives. Arguments come in through arguments(Bundle)
 * and are replayed by arguments(). onDestroy fires the destroyed subject, which ends every stream
 * composed with bindToLifecycle().
 */
package com.mivenix.farosh.libs;

import android.os.Bundle;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import io.reactivex.Observable;
import io.reactivex.ObservableTransformer;
import io.reactivex.subjects.BehaviorSubject;
import io.reactivex.subjects.PublishSubject;

/**
 * Base of the fragment view models. BaseFragment builds one per fragment with the Environment,
 * feeds it the fragment's arguments and destroys it with the fragment.
 */
public class FragmentViewModel<ViewType> {
    /**
     * A BehaviorSubject, so streams subscribed either before or after the fragment feeds the
     * bundle still receive it.
     */
    private final BehaviorSubject<Bundle> arguments = BehaviorSubject.create();
    /**
     * Carries a single true at destruction. Only the emission matters; the value itself is never
     * read.
     */
    private final PublishSubject<Boolean> destroyed = PublishSubject.create();

    public FragmentViewModel(final @NonNull Environment environment) {
    }

    /**
     * Takes the fragment's arguments; a fragment without arguments feeds nothing.
     */
    public void arguments(final @Nullable Bundle bundle) {
        if (bundle != null) {
            this.arguments.onNext(bundle);
        }
    }

    /**
     * The fragment's arguments; the latest bundle is replayed to late subscribers.
     */
    protected @NonNull Observable<Bundle> arguments() {
        return this.arguments;
    }

    /**
     * Called by BaseFragment from its onDestroy; ends every stream bound with bindToLifecycle.
     */
    @CallSuper
    protected void onDestroy() {
        // Subclasses overriding this must call super, or the streams they bound stay open.
        this.destroyed.onNext(true);
    }

    /**
     * Ends the stream when the view model is destroyed.
     */
    public @NonNull <T> ObservableTransformer<T, T> bindToLifecycle() {
        // takeUntil completes the stream downstream and disposes the upstream subscription when
        // destroyed emits.
        return source -> source.takeUntil(this.destroyed);
    }
}
