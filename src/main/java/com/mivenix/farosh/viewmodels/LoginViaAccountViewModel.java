/*
 * Logs a user in with an account and a password. The two texts are paired and validated, and the
 * result is combined with the agreement checkbox to enable the login button. A login click sends
 * the latest pair to the API, and a reply becomes a User logged in through currentUser, after
 * which loginSuccess fires. API errors flow through loginError into genericLoginError, and the
 * activity feeds text, clicks and checkbox state through Inputs and listens on Outputs.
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
import com.mivenix.farosh.services.ApiClientType;
import com.mivenix.farosh.services.apiresponses.AccessTokenEnvelope;
import com.mivenix.farosh.services.apiresponses.ErrorEnvelope;
import com.mivenix.farosh.ui.activities.LoginViaAccountActivity;

import io.reactivex.Observable;
import io.reactivex.subjects.BehaviorSubject;
import io.reactivex.subjects.PublishSubject;

public interface LoginViaAccountViewModel {
    interface Inputs {
        /**
         * Called when the account text takes changed.
         */
        void account(final String account);

        /**
         * Called when the password text takes changed.
         */
        void password(final String password);

        /**
         * Call when the login button is clicked.
         */
        void loginClick();

        /**
         * Called when the checkbox takes changed.
         */
        void checkAgreement(final boolean isChecked);
    }

    interface Outputs {
        /** Emits when the login button should be enabled or disabled. */
        Observable<Boolean> loginButtonIsEnabled();

        /** Emits when a successful login occurs. */
        Observable<Optional> loginSuccess();

        /** Emits when there is an notice message. */
        Observable<String> genericLoginError();
    }

    final class ViewModel extends ActivityViewModel<LoginViaAccountActivity> implements Inputs, Outputs {
        @SuppressLint("CheckResult")
        public ViewModel(@NonNull final Environment environment) {
            super(environment);
            this.client = environment.apiClient();
            this.currentUser = environment.currentUser();

            final Observable<Pair<String, String>> accountAndPassword = this.accountEditTextChanged
                    .compose(Transformers.combineLatestPair(this.passwordEditTextChanged));

            final Observable<Boolean> isAllValid = accountAndPassword
                    .map(sp -> isAllValid(sp.first, sp.second));

            // agreementIsChecked is created without a default value, so it holds nothing until
            // checkAgreement is called, and the button state depends on that call.
            final Observable<Pair<Boolean, Boolean>> textAndCheckBox = isAllValid
                    .compose(Transformers.combineLatestPair(this.agreementIsChecked));

            // For example, a valid account and password with the box unchecked gives true &&
            // false, so the button is disabled.
            final Observable<Boolean> isAllChecked = textAndCheckBox
                    .map(sp -> isAllChecked(sp.first, sp.second));

            isAllChecked.compose(bindToLifecycle())
                    .subscribe(this.loginButtonIsEnabled);

            // The click sends the latest pair without checking the agreement or validity again;
            // those are enforced only through loginButtonIsEnabled. switchMap drops the reply of
            // an earlier request when a new click arrives.
            accountAndPassword
                    .compose(Transformers.takeWhen(this.loginButtonClicked))
                    .switchMap(sp -> submit(sp.first, sp.second))
                    .compose(bindToLifecycle())
                    .subscribe(this::success);

            this.genericLoginError = this.loginError
                    .map(ErrorEnvelope::errorMessage);
        }

        /**
         * The account may be either a mobile or an email, and the password must pass
         * StringUtils.isPassword.
         */
        private boolean isAllValid(final String account, final String password) {
            return (StringUtils.isMobile(account) || StringUtils.isEmail(account)) && StringUtils.isPassword(password);
        }

        /**
         * The account of the most recent submit, which success stores as the mobile.
         */
        private String account;

        /**
         * The account is saved before the request so that success, which receives only the
         * envelope, can still reach it. Errors are piped to loginError and the stream is composed
         * with neverError.
         */
        private Observable<AccessTokenEnvelope> submit(final String account, final String password) {
            Login login = new Login();
            login.setUserName(account);
            login.setPassword(password);
            this.account = account;
            return this.client.login(login)
                    .compose(Transformers.pipeApiErrorsTo(this.loginError))
                    .compose(Transformers.neverError());
        }

        /**
         * Copies the user id and pwCredential from the reply, plus the saved account as mobile
         * even if it is an email, into a new User. It logs that User in with the token and
         * rmemAuth values and then signals loginSuccess.
         */
        private void success(@NonNull final AccessTokenEnvelope envelope) {
            User user = new User();
            UserExtension extend = new UserExtension();
            extend.setPwCredential(envelope.getPwCredential());

            user.setUserId(envelope.getUserId());
            user.setExtension(extend);

            extend.setMobile(this.account);

            this.currentUser.login(user, envelope.getToken().getValue(), envelope.getRmemAuth().getValue());
            this.loginSuccess.onNext(Optional.empty());
        }

        /**
         * The first argument is the text validity, not a checkbox state.
         */
        private boolean isAllChecked(final boolean isAllChecked, final boolean isAgreementChecked) {
            return isAllChecked && isAgreementChecked;
        }

        @Override
        public void account(String account) {
            this.accountEditTextChanged.onNext(account);
        }

        @Override
        public void password(String password) {
            this.passwordEditTextChanged.onNext(password);
        }

        @Override
        public void loginClick() {
            this.loginButtonClicked.onNext(Optional.empty());
        }

        @Override
        public void checkAgreement(boolean isChecked) {
            this.agreementIsChecked.onNext(isChecked);
        }

        @Override
        public Observable<Boolean> loginButtonIsEnabled() {
            return this.loginButtonIsEnabled;
        }

        @Override
        public Observable<Optional> loginSuccess() {
            return this.loginSuccess;
        }

        @Override
        public Observable<String> genericLoginError() {
            return this.genericLoginError;
        }

        private final PublishSubject<String> accountEditTextChanged = PublishSubject.create();
        private final PublishSubject<String> passwordEditTextChanged = PublishSubject.create();
        /**
         * These BehaviorSubjects keep their latest value, so the button state and the agreement
         * state are replayed to new subscribers.
         */
        private final BehaviorSubject<Boolean> loginButtonIsEnabled = BehaviorSubject.create();
        private final PublishSubject<Optional> loginButtonClicked = PublishSubject.create();
        private final PublishSubject<Optional> loginSuccess = PublishSubject.create();
        private final PublishSubject<ErrorEnvelope> loginError = PublishSubject.create();
        private final BehaviorSubject<Boolean> agreementIsChecked = BehaviorSubject.create();

        private Observable<String> genericLoginError;
        private final ApiClientType client;
        private final CurrentUserType currentUser;

        public final Inputs inputs = this;
        public final Outputs outputs = this;
    }
}
