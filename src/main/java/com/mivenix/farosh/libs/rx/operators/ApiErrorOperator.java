/*
 * Unwraps server response envelopes in an RxJava chain: each ResponseEnvelope from upstream is
 * judged by its code string, and downstream gets either the envelope's data or an ApiException
 * wrapping an ErrorEnvelope. Applied with lift, it builds one inner observer per subscription,
 * which keeps the upstream Disposable from onSubscribe and checks it before forwarding anything.
 * Upstream errors of any kind also reach downstream as ApiException, so subscribers handle a
 * single error type.
 */
package com.mivenix.farosh.libs.rx.operators;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.mivenix.farosh.services.ApiException;
import com.mivenix.farosh.services.apiresponses.ErrorEnvelope;
import com.mivenix.farosh.services.apiresponses.ResponseEnvelope;

import io.reactivex.ObservableOperator;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import timber.log.Timber;

public final class ApiErrorOperator<T> implements ObservableOperator<T, ResponseEnvelope<T>> {
    /**
     * Only the exact code string "0" counts as success; any other non-empty code, such as "1",
     * becomes an error.
     */
    private static final String API_SUCCESS = "0";
    private final Gson gson;
    public ApiErrorOperator(@NonNull final Gson gson) {
        this.gson = gson;
    }

    @NonNull
    @Override
    public Observer<? super ResponseEnvelope<T>> apply(@NonNull final Observer<? super T> downstream) {
        return new Observer<ResponseEnvelope<T>>() {
            private Disposable disposable;

            @Override
            public void onSubscribe(Disposable d) {
                disposable = d;
                downstream.onSubscribe(d);
            }

            @Override
            public void onNext(ResponseEnvelope<T> envelope) {
                if (disposable.isDisposed()) {
                    return;
                }
                String code = envelope.code();
                // A null or empty code produces nothing at all, neither data nor error, so that
                // envelope is silently dropped.
                if (TextUtils.isEmpty(code)) {
                    return;
                }
                if (!envelope.code().equals(API_SUCCESS)) {
                    Timber.e("code : %s, message : %s", envelope.code(), envelope.message());
                    // This one code keeps its code but swaps the server's message for a fixed
                    // text; every other failing code passes the server message through.
                    if (envelope.code().equals("201632")) {
                        ErrorEnvelope errorEnvelope = new ErrorEnvelope(envelope.code(), "请重新登录");
                        downstream.onError(new ApiException(errorEnvelope));
                    } else {
                        ErrorEnvelope errorEnvelope = new ErrorEnvelope(envelope.code(), envelope.message());
                        downstream.onError(new ApiException(errorEnvelope));
                    }
                } else {

                    if (envelope.data() == null) {
                        downstream.onNext((T) "");
                    } else {
                        downstream.onNext(envelope.data());
                    }
                    // A successful envelope is followed at once by onComplete downstream.
                    downstream.onComplete();
                }
            }

            @Override
            public void onError(Throwable e) {
                Timber.e("network error : " + e);
                if (!disposable.isDisposed()) {
                    ErrorEnvelope errorEnvelope = new ErrorEnvelope("network error", "网络异常");
                    downstream.onError(new ApiException(errorEnvelope));
                }
            }

            @Override
            public void onComplete() {
                if (!disposable.isDisposed()) {
                    downstream.onComplete();
                }
            }
        };
    }
}
