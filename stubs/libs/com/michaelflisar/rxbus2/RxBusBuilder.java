// Replacement for the unserved RxBus2 library: the members this app calls, over RxJava 2.
package com.michaelflisar.rxbus2;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import com.michaelflisar.rxbus2.exceptions.RxBusKeyIsNullException;
import com.michaelflisar.rxbus2.interfaces.IRxBusQueue;
import com.michaelflisar.rxbus2.rx.RxBusMode;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

/**
 * Builds one subscription to the bus for one event class.
 * <ul>
 * <li>withBound: the subscription belongs to that object; when it is an activity or fragment
 * (a LifecycleOwner) it is disposed when that owner is destroyed.</li>
 * <li>withQueuing: events are held while the queue is paused and delivered on resume.</li>
 * <li>withMode: the delivery thread.</li>
 * <li>withSafetyCheck: events are dropped once the bound activity is finishing or the bound
 * fragment is no longer added.</li>
 * </ul>
 */
public class RxBusBuilder<T> {

    private final Class<T> eventClass;
    private Object bound;
    private IRxBusQueue queue;
    private RxBusMode mode;
    private boolean safetyCheck;

    private RxBusBuilder(Class<T> eventClass) {
        this.eventClass = eventClass;
    }

    public static <T> RxBusBuilder<T> create(@NonNull Class<T> eventClass) {
        RxBusKeyIsNullException.checkKey(eventClass);
        return new RxBusBuilder<>(eventClass);
    }

    public RxBusBuilder<T> withBound(Object bound) {
        this.bound = bound;
        return this;
    }

    public RxBusBuilder<T> withQueuing(IRxBusQueue queue) {
        this.queue = queue;
        return this;
    }

    public RxBusBuilder<T> withMode(RxBusMode mode) {
        this.mode = mode;
        return this;
    }

    public RxBusBuilder<T> withSafetyCheck(boolean safetyCheck) {
        this.safetyCheck = safetyCheck;
        return this;
    }

    /** The events as configured, for a caller that subscribes and disposes itself. */
    public Flowable<T> build() {
        return events().toFlowable(BackpressureStrategy.BUFFER);
    }

    public Disposable subscribe(@NonNull Consumer<T> onNext) {
        final Disposable disposable = events().subscribe(onNext);
        if (bound instanceof LifecycleOwner) {
            disposeOnDestroy((LifecycleOwner) bound, disposable);
        }
        return disposable;
    }

    private Observable<T> events() {
        Observable<T> events = RxBus.get().observe(eventClass);
        if (mode == RxBusMode.Main) {
            events = events.observeOn(AndroidSchedulers.mainThread());
        } else if (mode == RxBusMode.Background) {
            events = events.observeOn(Schedulers.io());
        }
        if (queue != null) {
            events = queued(events, queue);
        }
        if (safetyCheck && bound != null) {
            final Object target = bound;
            events = events.filter(__ -> isAlive(target));
        }
        return events;
    }

    /**
     * Passes events through while the queue is resumed; otherwise keeps them until the queue's
     * resume stream emits true.
     */
    static <E> Observable<E> queued(final Observable<E> events, final IRxBusQueue queue) {
        return Observable.create(source -> {
            final ObservableEmitter<E> emitter = source.serialize();
            final List<E> held = new ArrayList<>();
            final CompositeDisposable disposables = new CompositeDisposable();
            disposables.add(queue.getResumeObservable().subscribe(resumed -> {
                if (!resumed) return;
                final List<E> toSend;
                synchronized (held) {
                    toSend = new ArrayList<>(held);
                    held.clear();
                }
                for (E e : toSend) emitter.onNext(e);
            }));
            disposables.add(events.subscribe(e -> {
                synchronized (held) {
                    if (!queue.isBusResumed()) {
                        held.add(e);
                        return;
                    }
                }
                emitter.onNext(e);
            }, emitter::onError, emitter::onComplete));
            source.setDisposable(disposables);
        });
    }

    private static boolean isAlive(Object target) {
        if (target instanceof Activity) return !((Activity) target).isFinishing();
        if (target instanceof Fragment) return ((Fragment) target).isAdded();
        return true;
    }

    private static void disposeOnDestroy(LifecycleOwner owner, Disposable disposable) {
        final Lifecycle lifecycle = owner.getLifecycle();
        if (lifecycle.getCurrentState() == Lifecycle.State.DESTROYED) {
            disposable.dispose();
            return;
        }
        lifecycle.addObserver(new LifecycleEventObserver() {
            @Override
            public void onStateChanged(@NonNull LifecycleOwner source, @NonNull Lifecycle.Event event) {
                if (event == Lifecycle.Event.ON_DESTROY) {
                    source.getLifecycle().removeObserver(this);
                    disposable.dispose();
                }
            }
        });
    }
}
