/*
 * Sets an initial password for the signed-in user. It reads the user's mobile and pwCredential
 * once from currentUser, and enables submit when the two new password texts match and are valid.
 * On a submit click it sends a Password request built from the stored user data and the new
 * password. A reply emits submitSuccess and then clears pwCredential on the current user, while
 * API errors flow through submitError into genericSubmitError.
 */
package com.mivenix.farosh.viewmodels;

import android.annotation.SuppressLint;
import android.util.Pair;

import androidx.annotation.NonNull;

import com.mivenix.farosh.libs.ActivityViewModel;
import com.mivenix.farosh.libs.CurrentUserType;
import com.mivenix.farosh.libs.Environment;
import com.mivenix.farosh.libs.rx.Optional;
import com.mivenix.farosh.libs.rx.transformers.Transformers;
import com.mivenix.farosh.libs.utils.StringUtils;
import com.mivenix.farosh.models.Password;
import com.mivenix.farosh.models.User;
import com.mivenix.farosh.services.ApiClientType;
import com.mivenix.farosh.services.apiresponses.ErrorEnvelope;
import com.mivenix.farosh.ui.activities.InitPasswordActivity;

import io.reactivex.Observable;
import io.reactivex.subjects.BehaviorSubject;
import io.reactivex.subjects.PublishSubject;

public interface InitPasswordViewModel {
    interface Inputs {
        /**
         * Called when the new password text takes changed.
         */
        void newPassword(final String newPassword);

        /**
         * Called when the confirm new password text takes changed.
         */
        void confirmNewPassword(final String confirmNewPassword);

        /**
         * Called when the submit button is clicked.
         */
        void submitClick();
    }

    interface Outputs {
        /** Emits when the submit button should be enabled or disabled. */
        Observable<Boolean> submitButtonIsEnabled();

        /** Emits when a successful set new password happens. */
        Observable<Optional> submitSuccess();

        /** Emits when there is an notice message. */
        Observable<String> genericSubmitError();
    }

    final class ViewModel extends ActivityViewModel<InitPasswordActivity> implements Inputs, Outputs {
        @SuppressLint("CheckResult")
        public ViewModel(@NonNull final Environment environment) {
            super(environment);
            this.client = environment.apiClient();
            this.currentUser = environment.currentUser();

            // take(1) reads only the first user emitted. If that user has no extension, userName
            // and pwCredential stay null and submit sends them as null. The values are stored on
            // the UI thread through observeForUI.
            this.currentUser.observable()
                    .take(1)
                    .compose(bindToLifecycle())
                    .compose(Transformers.observeForUI())
                    .subscribe(user -> {
                        if (user.getExtension() != null) {
                            this.userName = user.getExtension().getMobile();
                            this.pwCredential = user.getExtension().getPwCredential();
                        }
                    });

            final Observable<Pair<String, String>> newPasswords = this.newPasswordEditTextChanged
                    .compose(Transformers.combineLatestPair(this.confirmNewPasswordEditTextChanged));

            // Different texts give false at once, while equal texts give whatever
            // StringUtils.isPassword answers.
            final Observable<Boolean> isNewValid = newPasswords.map(sp -> isNewValid(sp.first, sp.second));

            isNewValid.compose(bindToLifecycle())
                    .subscribe(this.submitButtonIsEnabled);

            // Only the first password is sent, because the confirmation matters only for the
            // enabled state and the click itself is not checked against isNewValid. switchMap
            // keeps only the reply to the latest click.
            newPasswords
                    .compose(Transformers.takeWhen(this.submitButtonClicked))
                    .switchMap(sp -> submit(sp.first))
                    .compose(bindToLifecycle())
                    .subscribe(__ -> this.success());

            this.genericSubmitError = this.submitError
                    .map(ErrorEnvelope::errorMessage);
        }

        private boolean isNewValid(final String password, final String confirmPassword) {
            if (password.equals(confirmPassword)) return StringUtils.isPassword(password);
            return false;
        }

        /**
         * Filled by the first currentUser emission in the constructor and null until then.
         */
        private String userName;
        private String pwCredential;

        /**
         * Combines the typed password with the stored userName and pwCredential. Errors are piped
         * to submitError and the stream is composed with neverError, so the caller's success runs
         * on replies.
         */
        private Observable<Object> submit(final String newPassword) {
            Password password = new Password();
            password.setPassword(newPassword);
            password.setUserName(userName);
            password.setPwCredential(pwCredential);

            return this.client.setPassword(password)
                    .compose(Transformers.pipeApiErrorsTo(this.submitError))
                    .compose(Transformers.neverError());
        }

        /**
         * submitSuccess fires before the credential is cleared. The clearing reads the current
         * user once more, sets its extension's pwCredential to null and refreshes currentUser with
         * that user, skipping users that have no extension.
         */
        @SuppressLint("CheckResult")
        private void success() {
            this.submitSuccess.onNext(Optional.empty());

            this.currentUser.observable()
                    .take(1)
                    .compose(bindToLifecycle())
                    .compose(Transformers.observeForUI())
                    .subscribe(user -> {
                        if (user.getExtension() != null) {
                            user.getExtension().setPwCredential(null);
                            this.currentUser.refresh(user);
                        }
                    });
        }

        @Override
        public void newPassword(String newPassword) {
            this.newPasswordEditTextChanged.onNext(newPassword);
        }

        @Override
        public void confirmNewPassword(String confirmNewPassword) {
            this.confirmNewPasswordEditTextChanged.onNext(confirmNewPassword);
        }

        @Override
        public void submitClick() {
            this.submitButtonClicked.onNext(Optional.empty());
        }

        @Override
        public Observable<Boolean> submitButtonIsEnabled() {
            return this.submitButtonIsEnabled;
        }

        @Override
        public Observable<Optional> submitSuccess() {
            return this.submitSuccess;
        }

        @Override
        public Observable<String> genericSubmitError() {
            return this.genericSubmitError;
        }

        private final PublishSubject<String> newPasswordEditTextChanged = PublishSubject.create();
        private final PublishSubject<String> confirmNewPasswordEditTextChanged = PublishSubject.create();
        /**
         * A BehaviorSubject, so the activity gets the latest enabled state even if it binds after
         * validation has run.
         */
        private final BehaviorSubject<Boolean> submitButtonIsEnabled = BehaviorSubject.create();
        private final PublishSubject<Optional> submitButtonClicked = PublishSubject.create();
        private final PublishSubject<Optional> submitSuccess = PublishSubject.create();
        /**
         * Collects API errors from setPassword, which are mapped to their messages for
         * genericSubmitError.
         */
        private final PublishSubject<ErrorEnvelope> submitError = PublishSubject.create();

        private Observable<String> genericSubmitError;
        private final ApiClientType client;
        private final CurrentUserType currentUser;

        /**
         * The same instance, exposed through its Inputs and Outputs interfaces.
         */
        public final Inputs inputs = this;
        public final Outputs outputs = this;
    }
}
