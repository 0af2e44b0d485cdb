/*
 * Keeps one process-wide event stream. postSticky records the event under its runtime class and
 * then emits it. toObservableSticky filters the stream by the requested class and puts the
 * recorded event in front. Both touch the map under the same lock. When the owner is a
 * LifecycleOwner, the signal from destroyed ends the stream.
 */
package com.mivenix.farosh.libs.utils;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import java.util.HashMap;
import java.util.Map;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

/**
 * A bus whose last event of each class is kept: a subscriber gets that event first, then the
 * ones posted after. A subscription ends when its owner, if an activity or fragment, is
 * destroyed.
 */
public final class StickRxBus {
    private static final StickRxBus INSTANCE = new StickRxBus();

    /**
     * Serialized so onNext may be called from several threads. A PublishSubject replays nothing,
     * so replay comes only from stickyEvents.
     */
    private final Subject<Object> bus = PublishSubject.create().toSerialized();
    /**
     * Holds one entry per exact event class; a later post of the same class replaces the earlier
     * one. This code never removes entries.
     */
    private final Map<Class<?>, Object> stickyEvents = new HashMap<>();

    private StickRxBus() {
    }

    public static StickRxBus getInstance() {
        return INSTANCE;
    }

    public void postSticky(final @NonNull Object event) {
        synchronized (this.stickyEvents) {
            this.stickyEvents.put(event.getClass(), event);
        }
        this.bus.onNext(event);
    }

    public <T> Observable<T> toObservableSticky(final Object owner, final @NonNull Class<T> eventType) {
        Observable<T> events;
        synchronized (this.stickyEvents) {
            // The sticky value is read here, when this method runs, not at subscribe time. A later
            // subscription replays the value as it was at this call.
            events = this.bus.ofType(eventType);
            // The lookup uses the exact class, while ofType also passes subclasses. A stored
            // subclass event is therefore replayed only to subscribers of that subclass.
            final Object sticky = this.stickyEvents.get(eventType);
            if (sticky != null) {
                events = events.startWith(eventType.cast(sticky));
            }
        }
        // Any other owner, including null, gets a stream that does not end by itself; the caller
        // must dispose it.
        if (owner instanceof LifecycleOwner) {
            events = events.takeUntil(destroyed((LifecycleOwner) owner));
        }
        return events;
    }

    private static Observable<Boolean> destroyed(final LifecycleOwner owner) {
        return Observable.create(emitter -> {
            final Lifecycle lifecycle = owner.getLifecycle();
            // An owner already destroyed ends the stream at once, because a new observer on a
            // destroyed lifecycle receives no ON_DESTROY.
            if (lifecycle.getCurrentState() == Lifecycle.State.DESTROYED) {
                emitter.onNext(true);
                return;
            }
            final LifecycleEventObserver observer = (source, event) -> {
                if (event == Lifecycle.Event.ON_DESTROY) emitter.onNext(true);
            };
            lifecycle.addObserver(observer);
            // Runs when takeUntil disposes this source, after the first emission or when the main
            // stream ends, so the observer does not stay registered.
            emitter.setCancellable(() -> lifecycle.removeObserver(observer));
        });
    }
}
