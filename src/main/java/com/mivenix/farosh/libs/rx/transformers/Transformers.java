/*
 * Static factories of ObservableTransformer for use with compose(). They cover switching threads,
 * swallowing errors, routing API error envelopes to a subject, and sampling or pairing one stream
 * by another through withLatestFrom and combineLatest. None keeps state of its own; each call
 * returns a new transformer.
 */
package com.mivenix.farosh.libs.rx.transformers;

import android.util.Pair;

import androidx.annotation.NonNull;

import com.mivenix.farosh.services.ApiException;
import com.mivenix.farosh.services.apiresponses.ErrorEnvelope;

import io.reactivex.Observable;
import io.reactivex.ObservableTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.subjects.PublishSubject;

/**
 * The stream transformers the view models and views compose with.
 */
public final class Transformers {
    private Transformers() {
    }

    /**
     * Delivers items, errors and completion on the main thread.
     */
    public static @NonNull <T> ObservableTransformer<T, T> observeForUI() {
        // Only the downstream is moved; subscription and upstream work stay on whatever thread
        // they already use.
        return source -> source.observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Drops an error and completes in its place.
     */
    public static @NonNull <T> ObservableTransformer<T, T> neverError() {
        // The source still ends: subscribers see onComplete instead of onError, and no further
        // items arrive.
        return source -> source.onErrorResumeNext(Observable.<T>empty());
    }

    /**
     * On an {@link ApiException} the envelope goes to errorSubject; the error itself then passes
     * on unchanged (callers add {@link #neverError()} where the stream must live on).
     */
    public static @NonNull <T> ObservableTransformer<T, T> pipeApiErrorsTo(final @NonNull PublishSubject<ErrorEnvelope> errorSubject) {
        // Errors of any other type pass through without touching the subject.
        return source -> source.doOnError(throwable -> {
            if (throwable instanceof ApiException) {
                errorSubject.onNext(((ApiException) throwable).errorEnvelope());
            }
        });
    }

    /**
     * Each time when emits, emits the latest value of the source; nothing before the source has
     * emitted once.
     */
    public static @NonNull <S, T> ObservableTransformer<S, S> takeWhen(final @NonNull Observable<T> when) {
        // Only when decides the timing. If source emits a and b and then when emits x, the result
        // emits b; an emission of when before source's first item is dropped. Source items alone
        // never pass through.
        return source -> when.withLatestFrom(source, (__, s) -> s);
    }

    /**
     * Like {@link #takeWhen(Observable)}, pairing the latest source value with the value of when.
     */
    public static @NonNull <S, T> ObservableTransformer<S, Pair<S, T>> takePairWhen(final @NonNull Observable<T> when) {
        // The pair's first value is the source value and its second is the value of when; for
        // example, source b and then when x give (b, x).
        return source -> when.withLatestFrom(source, (t, s) -> new Pair<>(s, t));
    }

    /**
     * Pairs the latest values of both streams whenever either emits, once both have emitted.
     */
    public static @NonNull <S, T> ObservableTransformer<S, Pair<S, T>> combineLatestPair(final @NonNull Observable<T> second) {
        // For example, source a, then second 1, then source b give (a, 1) and then (b, 1); nothing
        // is emitted before both have emitted.
        return source -> Observable.combineLatest(source, second, Pair::new);
    }
}
