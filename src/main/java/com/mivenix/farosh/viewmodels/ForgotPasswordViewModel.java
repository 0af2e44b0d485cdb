/*
 * Drives the password-reset screen, where account, verification code, new password and
 * confirmation arrive as text and clicks either request a code or submit the reset. Validity
 * streams feed two enabled flags: one for submit, which needs all fields valid, and one for the
 * code button, which needs only the account to be valid. A code click sends a verification request
 * for the last account seen by isAccountValid and, once it answers, starts a countdown from 60 to
 * 0. A submit click sends the latest account, code and new password. A reply logs the user in
 * through currentUser before submitSuccess fires, and API errors flow through submitError into
 * genericSubmitError.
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
import com.mivenix.farosh.models.ForgotPassword;
import com.mivenix.farosh.models.User;
import com.mivenix.farosh.models.UserExtension;
import com.mivenix.farosh.models.VerificationCode;
import com.mivenix.farosh.services.ApiClientType;
import com.mivenix.farosh.services.apiresponses.AccessTokenEnvelope;
import com.mivenix.farosh.services.apiresponses.ErrorEnvelope;
import com.mivenix.farosh.ui.activities.ForgotPasswordActivity;

import io.reactivex.Observable;
import io.reactivex.subjects.BehaviorSubject;
import io.reactivex.subjects.PublishSubject;

import java.util.concurrent.TimeUnit;

public interface ForgotPasswordViewModel {
    interface Inputs {
        /**
         * Called when the account text takes changed.
         */
        void account(final String account);

        /**
         * Called when the new password text takes changed.
         */
        void newPassword(final String newPassword);

        /**
         * Called when the confirm new password text takes changed.
         */
        void confirmNewPassword(final String confirmNewPassword);

        /**
         * Called when the verification code text takes changed.
         */
        void verificationCode(final String verificationCode);

        /**
         * Called when the submit button is clicked.
         */
        void submitClick();


        /**
         * Called when the get verification code is clicked.
         */
        void getVerificationCodeClick();
    }

    interface Outputs {
        /** Emits when the submit button should be enabled or disabled. */
        Observable<Boolean> submitButtonIsEnabled();

        /** Emits when the verification code button should be enabled or disabled. */
        Observable<Boolean> verificationCodeButtonIsEnabled();

        /** Emits when the verification code count out. */
        Observable<Long> verificationCodeCountDown();

        /** Emits when a successful set new password happens. */
        Observable<Optional> submitSuccess();

        /** Emits when there is an notice message. */
        Observable<String> genericSubmitError();
    }

    final class ViewModel extends ActivityViewModel<ForgotPasswordActivity> implements Inputs, Outputs {
        /**
         * CheckResult is suppressed because the Disposables returned by subscribe in this
         * constructor are not kept.
         */
        @SuppressLint("CheckResult")
        public ViewModel(@NonNull final Environment environment) {
            super(environment);
            this.client = environment.apiClient();
            this.currentUser = environment.currentUser();

            final Observable<Pair<String, String>> accountAndVerificationCode = this.accountEditTextChanged
                    .compose(Transformers.combineLatestPair(this.verificationCodeEditTextChanged));

            final Observable<Boolean> isAccountAndVerificationCodeValid = accountAndVerificationCode
                    .map(sp -> isAccountAndVerificationCodeValid(sp.first, sp.second));

            // Mapping with isAccountValid also stores each account in the account field. This
            // stream's subscription, made below through verificationCodeButtonIsEnabled, is what
            // keeps that field current for the code request and for success.
            final Observable<Boolean> isAccountValid = this.accountEditTextChanged
                    .map(this::isAccountValid);

            final Observable<Pair<String, String>> newPasswords = this.newPasswordEditTextChanged
                    .compose(Transformers.combineLatestPair(this.confirmNewPasswordEditTextChanged));

            final Observable<Boolean> isNewPasswordsValid = newPasswords.map(sp -> isNewPasswordsValid(sp.first, sp.second));

            // Submit is enabled only when both sides are true; for example, matching valid
            // passwords with a code that isVerificationCode rejects gives false.
            final Observable<Boolean> isAllValid = Observable.combineLatest(isNewPasswordsValid,
                    isAccountAndVerificationCodeValid, (a, b) -> a && b);

            isAllValid.compose(bindToLifecycle())
                    .subscribe(this.submitButtonIsEnabled);

            isAccountValid
                    .compose(bindToLifecycle())
                    .subscribe(this.verificationCodeButtonIsEnabled);

            // The account comes from the field kept by isAccountValid, not from the click. Request
            // errors go to submitError, so the countdown starts only once the request emits a
            // value, and another click switches to a new request and restarts the count. interval
            // emits 0, 1, 2, ... at once and then each second. 60 - n maps tick 0 to 60 and tick
            // 60 to 0, while tick 61 gives -1, which the filter drops. So 61 values reach the view
            // over sixty seconds, while the interval itself keeps ticking.
            this.getVerificationCodeTextViewClicked
                    .map(__ -> this.account)
                    .switchMap(this::getVerificationCode)
                    .switchMap(__ -> Observable.interval(0, 1000, TimeUnit.MILLISECONDS))
                    .map(__ -> 60 - __)
                    .filter(__ -> __ >= 0)
                    .compose(bindToLifecycle())
                    .subscribe(this.verificationCodeCountDown);

            // The pairs are nested: sp.first is account and code, and sp.second is new password
            // and confirmation. Only the first password is sent, since equality is checked only
            // for the enabled state. success runs once for each reply.
            Observable.combineLatest(accountAndVerificationCode, newPasswords, Pair::create)
                    .compose(Transformers.takeWhen(this.submitButtonClicked))
                    .switchMap(sp -> submit(sp.first.first, sp.first.second, sp.second.first))
                    .compose(bindToLifecycle())
                    .subscribe(this::success);

            this.genericSubmitError = this.submitError
                    .map(ErrorEnvelope::errorMessage);
        }

        /**
         * Unequal passwords give false without consulting isPassword; equal ones give whatever
         * StringUtils.isPassword returns.
         */
        private boolean isNewPasswordsValid(final String password, final String confirmPassword) {
            if (password.equals(confirmPassword)) return StringUtils.isPassword(password);
            return false;
        }

        /**
         * The account may be either a mobile or an email, and the code must pass
         * isVerificationCode.
         */
        private boolean isAccountAndVerificationCodeValid(final String account, final String verificationCode) {
            return (StringUtils.isMobile(account) || StringUtils.isEmail(account)) && StringUtils.isVerificationCode(verificationCode);
        }

        /**
         * Holds the last account passed through isAccountValid. It is read by the code request and
         * by success, and stays null until the first account text arrives.
         */
        private String account;

        private boolean isAccountValid(final String account) {
            this.account = account;
            return StringUtils.isMobile(account) || StringUtils.isEmail(account);
        }

        /**
         * Builds a VerificationCode for the account with type 2 and calls the API. Failures are
         * routed to submitError, so they surface in genericSubmitError.
         */
        private Observable<String> getVerificationCode(final String account) {
            VerificationCode code = new VerificationCode();
            code.setType(2);
            code.setUserName(account);

            return this.client.getVerificationCode(code)
                    .compose(Transformers.pipeApiErrorsTo(this.submitError))
                    .compose(Transformers.neverError());
        }

        /**
         * Maps the three texts onto a ForgotPassword request, piping errors to submitError in the
         * same way as the code request.
         */
        private Observable<AccessTokenEnvelope> submit(final String account, final String verificationCode, final String password) {
            ForgotPassword forgetPassword = new ForgotPassword();
            forgetPassword.setUserName(account);
            forgetPassword.setNewPassword(password);
            forgetPassword.setCode(verificationCode);

            return this.client.forgetPassword(forgetPassword)
                    .compose(Transformers.pipeApiErrorsTo(this.submitError))
                    .compose(Transformers.neverError());
        }

        /**
         * Builds a User from the reply's user id and pwCredential, with the stored account as its
         * mobile even when that account is an email. It logs the User in with the token and
         * rmemAuth values and only after that login call signals submitSuccess.
         */
        private void success(@NonNull final AccessTokenEnvelope envelope) {

            User user = new User();
            UserExtension extend = new UserExtension();
            extend.setPwCredential(envelope.getPwCredential());
            extend.setMobile(this.account);

            user.setUserId(envelope.getUserId());
            user.setExtension(extend);

            this.currentUser.login(user, envelope.getToken().getValue(), envelope.getRmemAuth().getValue());

            this.submitSuccess.onNext(Optional.empty());
        }

        @Override
        public void account(String account) {
            this.accountEditTextChanged.onNext(account);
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
        public void verificationCode(String verificationCode) {
            this.verificationCodeEditTextChanged.onNext(verificationCode);
        }

        @Override
        public void submitClick() {
            this.submitButtonClicked.onNext(Optional.empty());
        }

        @Override
        public void getVerificationCodeClick() {
            this.getVerificationCodeTextViewClicked.onNext(Optional.empty());
        }

        @Override
        public Observable<Boolean> submitButtonIsEnabled() {
            return this.submitButtonIsEnabled;
        }

        @Override
        public Observable<Boolean> verificationCodeButtonIsEnabled() {
            return this.verificationCodeButtonIsEnabled;
        }

        @Override
        public Observable<Long> verificationCodeCountDown() {
            return this.verificationCodeCountDown;
        }

        @Override
        public Observable<Optional> submitSuccess() {
            return this.submitSuccess;
        }

        @Override
        public Observable<String> genericSubmitError() {
            return this.genericSubmitError;
        }

        private final PublishSubject<String> accountEditTextChanged = PublishSubject.create();
        private final PublishSubject<String> verificationCodeEditTextChanged = PublishSubject.create();
        private final PublishSubject<String> newPasswordEditTextChanged = PublishSubject.create();
        private final PublishSubject<String> confirmNewPasswordEditTextChanged = PublishSubject.create();
        private final PublishSubject<Optional> getVerificationCodeTextViewClicked = PublishSubject.create();
        /**
         * Countdown values are not replayed, so a view that subscribes mid-count sees only the
         * later ticks.
         */
        private final PublishSubject<Long> verificationCodeCountDown = PublishSubject.create();
        /**
         * Both enabled flags are BehaviorSubjects, so late subscribers still get the current
         * state.
         */
        private final BehaviorSubject<Boolean> submitButtonIsEnabled = BehaviorSubject.create();
        private final BehaviorSubject<Boolean> verificationCodeButtonIsEnabled = BehaviorSubject.create();
        private final PublishSubject<Optional> submitButtonClicked = PublishSubject.create();
        private final PublishSubject<Optional> submitSuccess = PublishSubject.create();
        /**
         * A shared sink for API errors from both the code request and the reset request.
         */
        private final PublishSubject<ErrorEnvelope> submitError = PublishSubject.create();

        /**
         * Assigned at the end of the constructor as submitError mapped to each envelope's
         * errorMessage.
         */
        private Observable<String> genericSubmitError;
        private final ApiClientType client;
        private final CurrentUserType currentUser;

        public final Inputs inputs = this;
        public final Outputs outputs = this;
    }
}
