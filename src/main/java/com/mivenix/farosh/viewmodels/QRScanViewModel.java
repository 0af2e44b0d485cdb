/*
 * Turns a scanned QR string into a login request for the signed-in user and reports the outcome.
 * scanResult feeds a chain built once in the constructor. Each string becomes a QRLogin carrying
 * the current refresh and access tokens and is sent through client.qrLogin, and each response
 * calls success(), which pushes an empty Optional to loginSuccess. API errors reach apiError
 * through the composed transformer, and genericError exposes their messages. The subjects are
 * PublishSubjects, so a view must subscribe before a scan to see its result.
 */
package com.mivenix.farosh.viewmodels;

import android.annotation.SuppressLint;

import androidx.annotation.NonNull;

import com.mivenix.farosh.libs.ActivityViewModel;
import com.mivenix.farosh.libs.CurrentUserType;
import com.mivenix.farosh.libs.Environment;
import com.mivenix.farosh.libs.rx.Optional;
import com.mivenix.farosh.libs.rx.transformers.Transformers;
import com.mivenix.farosh.models.QRLogin;
import com.mivenix.farosh.services.ApiClientType;
import com.mivenix.farosh.services.apiresponses.ErrorEnvelope;
import com.mivenix.farosh.ui.activities.QRScanActivity;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

public interface QRScanViewModel {

    interface Inputs {
        /** Call when the scan result is captured. */
        void scanResult(String resultStr);
    }

    interface Outputs {
        /** Emits when the QR login succeeds. */
        Observable<Optional> loginSuccess();

        /** Emits the error message when the API request fails. */
        Observable<String> genericError();
    }

    final class ViewModel extends ActivityViewModel<QRScanActivity> implements QRScanViewModel.Inputs, QRScanViewModel.Outputs {

        /**
         * Entry point of the login chain; each onNext starts one request, and a string sent before
         * the constructor finishes wiring would be lost.
         */
        private final PublishSubject<String> scanResult = PublishSubject.create();
        private final PublishSubject<Optional> loginSuccess = PublishSubject.create();
        private final PublishSubject<ErrorEnvelope> apiError = PublishSubject.create();

        private final ApiClientType client;
        private final CurrentUserType currentUser;

        private Observable<String> genericError;

        public final QRScanViewModel.Inputs inputs = this;
        public final QRScanViewModel.Outputs outputs = this;

        @SuppressLint("CheckResult")
        public ViewModel(final @NonNull Environment environment) {
            super(environment);
            client = environment.apiClient();
            currentUser = environment.currentUser();

            // Tokens are read from currentUser on every scan, not at construction, so a token
            // refreshed between scans is the one sent. The switchMap below drops the response of
            // an earlier scan if a newer scan arrives before it.
            scanResult.map(it -> {
                QRLogin qrLogin = new QRLogin();
                qrLogin.setUuid(it);
                qrLogin.setRmemToken(currentUser.getRefreshToken());
                qrLogin.setToken(currentUser.getAccessToken());
                return qrLogin;
                    })
                    .switchMap(__ -> client.qrLogin(__).compose(Transformers.pipeApiErrorsTo(apiError)))
                    .compose(bindToLifecycle())
                    .compose(Transformers.neverError())
                    .subscribe(__ -> success());

            // apiError is only fed by the pipeApiErrorsTo transformer composed onto the request
            // above; this map keeps just the message text of each ErrorEnvelope.
            this.genericError = this.apiError.map(ErrorEnvelope::errorMessage);
        }

        /**
         * Runs once per successful response; the Optional is empty because only the event matters
         * to the view.
         */
        private void success() {
            this.loginSuccess.onNext(Optional.empty());
        }

        @Override
        public void scanResult(String result) {
            scanResult.onNext(result);
        }

        @Override
        public Observable<Optional> loginSuccess() {
            return loginSuccess;
        }

        @Override
        public Observable<String> genericError() {
            return genericError;
        }
    }
}
