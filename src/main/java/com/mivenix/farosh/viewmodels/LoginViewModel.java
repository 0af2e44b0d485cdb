/*
 * View model for a phone-number login screen. Input methods push text, clicks and the agreement
 * checkbox into subjects, and the constructor wires those subjects into streams that enable the
 * two buttons, request an SMS code and run a countdown, and submit the login. On a successful
 * login, success() stores the user and emits on loginSuccess. The mobileNumber field is shared
 * state: the mobile-number validity stream writes it, and both the code request and success() read
 * it.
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
import com.mivenix.farosh.models.Login;
import com.mivenix.farosh.models.User;
import com.mivenix.farosh.models.UserExtension;
import com.mivenix.farosh.models.VerificationCode;
import com.mivenix.farosh.services.ApiClientType;
import com.mivenix.farosh.services.apiresponses.AccessTokenEnvelope;
import com.mivenix.farosh.services.apiresponses.ErrorEnvelope;
import com.mivenix.farosh.ui.activities.LoginActivity;

import io.reactivex.Observable;
import io.reactivex.subjects.BehaviorSubject;
import io.reactivex.subjects.PublishSubject;

import java.util.concurrent.TimeUnit;

public interface LoginViewModel {
    interface Inputs {
        void mobileNumber(final String mobileNumber);

        void verificationCode(final String verificationCode);

        void submitClick();

        void getVerificationCodeClick();

        void checkAgreement(boolean isChecked);

    }

    interface Outputs {
        Observable<Boolean> loginButtonIsEnabled();

        Observable<Boolean> verificationCodeButtonIsEnabled();

        Observable<Long> verificationCodeCountDown();

        Observable<Optional> loginSuccess();

        Observable<String> genericLoginError();
    }

    final class ViewModel extends ActivityViewModel<LoginActivity> implements Inputs, Outputs {
        private final CurrentUserType currentUser;
        private final ApiClientType client;

        /**
         * Written only inside isMobileNumberValid, so it holds the last typed number once the
         * verification-button stream is subscribed; it stays null until the first mobileNumber()
         * input.
         */
        private String mobileNumber;
        /**
         * PublishSubjects only pass on values emitted after a subscriber attaches, so inputs sent
         * before the constructor has wired the streams would be lost.
         */
        private final PublishSubject<String> mobileNumberEditTextChanged = PublishSubject.create();
        private final PublishSubject<String> verificationCodeEditTextChanged = PublishSubject.create();
        private final PublishSubject<Optional> getVerificationCodeTextViewClicked = PublishSubject.create();

        /**
         * Receives 60, 59, down to 0, one per second, after each code response. Values below zero
         * are filtered out, so the view sees no negatives.
         */
        private final PublishSubject<Long> verificationCodeCountDown = PublishSubject.create();

        /**
         * BehaviorSubjects replay their latest value, so a view that subscribes after a change
         * still gets the current enabled state or checkbox value.
         */
        private final BehaviorSubject<Boolean> loginButtonIsEnabled = BehaviorSubject.create();
        private final BehaviorSubject<Boolean> agreementIsChecked = BehaviorSubject.create();
        private final BehaviorSubject<Boolean> verificationCodeButtonIsEnabled = BehaviorSubject.create();
        private final PublishSubject<Optional> loginButtonClicked = PublishSubject.create();
        private final PublishSubject<Optional> loginSuccess = PublishSubject.create();
        private final PublishSubject<ErrorEnvelope> loginError = PublishSubject.create();

        /**
         * Assigned in the constructor from loginError, so it is null if read before construction
         * completes.
         */
        private Observable<String> genericLoginError;

        /**
         * Both point at this same instance and only narrow which methods a caller sees.
         */
        public final Inputs inputs = this;
        public final Outputs outputs = this;

        @SuppressLint("CheckResult")
        public ViewModel(final @NonNull Environment environment) {
            super(environment);
            this.client = environment.apiClient();
            this.currentUser = environment.currentUser();

            // Pairs the mobile number with the verification code so validation and submission see
            // both texts together.
            final Observable<Pair<String, String>> mobileNumberAndVerificationCode = this.mobileNumberEditTextChanged
                    .compose(Transformers.combineLatestPair(this.verificationCodeEditTextChanged));

            final Observable<Boolean> isAllValid = mobileNumberAndVerificationCode
                    .map(p -> isAllValid(p.first, p.second));
            // Calling isMobileNumberValid here also updates the mobileNumber field as a side
            // effect of each emission.
            final Observable<Boolean> isMobileNumberValid = this.mobileNumberEditTextChanged.map(s -> isMobileNumberValid(s));

            final Observable<Pair<Boolean, Boolean>> textAndCheckBox = isAllValid
                    .compose(Transformers.combineLatestPair(this.agreementIsChecked));

            // The login button is enabled only when both texts are valid and the agreement is
            // checked, for example a valid number and code with the box unchecked gives false.
            final Observable<Boolean> isAllChecked = textAndCheckBox.map(p -> isAllChecked(p.first, p.second));

            isAllChecked
                    .compose(bindToLifecycle())
                    .subscribe(this.loginButtonIsEnabled);

            isMobileNumberValid
                    .compose(bindToLifecycle())
                    .subscribe(this.verificationCodeButtonIsEnabled);

            // After the code is requested, count down from 60 seconds
            this.getVerificationCodeTextViewClicked
                    .map(it -> this.mobileNumber)
                    .switchMap(s -> getVerificationCode(s))
                    .switchMap(it -> Observable.interval(0, 1000, TimeUnit.MILLISECONDS))
                    .map(it -> 60 - it)
                    .filter(it -> it >= 0)
                    .compose(bindToLifecycle())
                    .subscribe(this.verificationCodeCountDown);

            // On each login click the current number and code pair is submitted. switchMap drops
            // the response of an earlier submit if the button is clicked again before it returns.
            mobileNumberAndVerificationCode
                    .compose(Transformers.takeWhen(this.loginButtonClicked))
                    .switchMap(ep -> submit(ep.first, ep.second))
                    .compose(bindToLifecycle())
                    .subscribe(envelope -> success(envelope));

            // Login and verification-code errors share this stream, because both requests pipe
            // their API errors into loginError.
            genericLoginError = this.loginError
                    .map(ErrorEnvelope::errorMessage);

        }

        private boolean isAllValid(final String mobileNumber, final String verificationCode) {
            return StringUtils.isMobile(mobileNumber) && StringUtils.isVerificationCode(verificationCode);
        }

        /**
         * Records the number as well as testing it, which is why this map feeds the field that
         * getVerificationCode and success read.
         */
        private boolean isMobileNumberValid(final String mobileNumber) {
            this.mobileNumber = mobileNumber;
            return StringUtils.isMobile(mobileNumber);
        }

        /**
         * Builds the request from the stored number with type 1. Errors go to loginError, and the
         * result is composed with neverError so the click pipeline keeps running.
         */
        private Observable<String> getVerificationCode(final String mobileNumber) {
            final VerificationCode verificationCode = new VerificationCode();
            verificationCode.setUserName(mobileNumber);
            verificationCode.setType(1);
            return this.client.getVerificationCode(verificationCode)
                    .compose(Transformers.pipeApiErrorsTo(this.loginError))
                    .compose(Transformers.neverError());
        }

        /**
         * Sends the number and SMS code as a Login. Failures go to loginError in the same way as
         * the code request.
         */
        private Observable<AccessTokenEnvelope> submit(final String mobileNumber, final String verificationCode) {
            final Login login = new Login();
            login.setUserName(mobileNumber);
            login.setSmsCode(verificationCode);
            return this.client.login(login)
                    .compose(Transformers.pipeApiErrorsTo(this.loginError))
                    .compose(Transformers.neverError());
        }

        /**
         * Plain AND of the two flags. Its first argument is the combined text validity, not a
         * checkbox.
         */
        private boolean isAllChecked(final boolean isAllChecked, final boolean isAgreementChecked) {
            return isAllChecked && isAgreementChecked;
        }

        /**
         * Builds a User from the envelope's user id and credential, taking the mobile number from
         * the field rather than the submitted pair. It then saves the session before notifying
         * observers.
         */
        private void success(final @NonNull AccessTokenEnvelope envelope) {
            User user = new User();
            UserExtension extend = new UserExtension();
            extend.setPwCredential(envelope.getPwCredential());
            extend.setMobile(mobileNumber);
            user.setUserId(envelope.getUserId());
            user.setExtension(extend);
            // The token and remember-auth values are unwrapped here, so the envelope must carry
            // both for the login to be stored.
            this.currentUser.login(user, envelope.getToken().getValue(), envelope.getRmemAuth().getValue());
            // Emits only after currentUser.login has run, so observers can rely on the user
            // already being stored.
            this.loginSuccess.onNext(Optional.empty());
        }

        @Override
        public void mobileNumber(final String mobileNumber) {
            this.mobileNumberEditTextChanged.onNext(mobileNumber);
        }

        @Override
        public void verificationCode(final String verificationCode) {
            this.verificationCodeEditTextChanged.onNext(verificationCode);
        }

        @Override
        public void submitClick() {
            this.loginButtonClicked.onNext(Optional.empty());
        }

        @Override
        public void getVerificationCodeClick() {
            this.getVerificationCodeTextViewClicked.onNext(Optional.empty());
        }

        @Override
        public void checkAgreement(final boolean isChecked) {
            this.agreementIsChecked.onNext(isChecked);
        }

        @Override
        public Observable<Boolean> loginButtonIsEnabled() {
            return this.loginButtonIsEnabled;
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
        public Observable<Optional> loginSuccess() {
            return this.loginSuccess;
        }

        @Override
        public Observable<String> genericLoginError() {
            return this.genericLoginError;
        }
    }
}
