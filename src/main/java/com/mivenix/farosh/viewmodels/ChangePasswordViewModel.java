/*
 * Backs the change-password form. Three text streams feed a submit-enabled flag, and a click sends
 * the current and new password to the API once the new pair matches and passes the format check. A
 * mismatch or a format failure comes out as a passwordError code, an API failure as a message on
 * genericSubmitError, and success as one submitSuccess event. The user name sent with the request
 * is read from the current user's mobile number when the view model is built.
 */
package com.mivenix.farosh.viewmodels;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.util.Pair;

import androidx.annotation.NonNull;

import com.mivenix.farosh.libs.ActivityViewModel;
import com.mivenix.farosh.libs.CurrentUserType;
import com.mivenix.farosh.libs.Environment;
import com.mivenix.farosh.libs.rx.Optional;
import com.mivenix.farosh.libs.rx.transformers.Transformers;
import com.mivenix.farosh.libs.utils.StringUtils;
import com.mivenix.farosh.models.Password;
import com.mivenix.farosh.services.ApiClientType;
import com.mivenix.farosh.services.apiresponses.ErrorEnvelope;
import com.mivenix.farosh.ui.activities.ChangePasswordActivity;

import io.reactivex.Observable;
import io.reactivex.subjects.BehaviorSubject;
import io.reactivex.subjects.PublishSubject;

public interface ChangePasswordViewModel {

    interface Inputs {


        /**
         * Call when the current password EditText text changes.
         */
        void currentPassword(String string);

        /**
         * Call when the new password EditText text changes.
         */
        void newPassword(String string);

        /**
         * Call when the confirm password EditText text changes.
         */
        void confirmNewPassword(String string);

        /**
         * Call when the update button is clicked.
         */
        void submitClick();

    }

    interface Outputs {
        /**
         * Emits when the submit button should be enabled.
         */
        Observable<Boolean> submitButtonIsEnabled();

        /**
         * Emits when should show a network error to the user.
         */
        Observable<String> genericSubmitError();

        /**
         * Emits when should show a password not  equal or not pass our check.
         */
        Observable<Integer> passwordError();

        /**
         * Emits when a user has successfully updated their password.
         */
        Observable<Optional> submitSuccess();
    }


    final class ViewModel extends ActivityViewModel<ChangePasswordActivity> implements Inputs, Outputs {

        /**
         * These subjects keep no value, and combineLatest emits only after each source has emitted
         * once. So until all three fields have changed at least once, no enabled state is emitted
         * and a click submits nothing.
         */
        private final PublishSubject<String> currentPasswordEditTextChanged = PublishSubject.create();
        private final PublishSubject<String> newPasswordEditTextChanged = PublishSubject.create();
        private final PublishSubject<String> confirmNewPasswordEditTextChanged = PublishSubject.create();

        /**
         * A BehaviorSubject, so a view that subscribes later still gets the latest enabled state.
         */
        private final BehaviorSubject<Boolean> submitButtonIsEnabled = BehaviorSubject.create();
        private final PublishSubject<Optional> submitButtonClicked = PublishSubject.create();
        private final PublishSubject<Optional> submitSuccess = PublishSubject.create();
        private final PublishSubject<ErrorEnvelope> submitError = PublishSubject.create();
        /**
         * 0 means the new passwords differ; 1 means they fail StringUtils.isPassword.
         */
        private final PublishSubject<Integer> passwordError = PublishSubject.create();

        private final ApiClientType client;
        private final CurrentUserType currentUser;

        public final Inputs inputs = this;
        public final Outputs outputs = this;

        private Observable<String> genericSubmitError;
        /**
         * Set once from the first current-user emission; it is null until then and is sent as it
         * stands.
         */
        private String userName;

        @SuppressLint("CheckResult")
        public ViewModel(final @NonNull
                         Environment environment) {
            super(environment);
            client = environment.apiClient();
            currentUser = environment.currentUser();

            //获取当前用户名
            currentUser.observable()
                    .take(1)
                    .compose(bindToLifecycle())
                    .compose(Transformers.observeForUI())
                    .subscribe(__ -> userName = __.getExtension().getMobile());


            // Pair of new and confirm values, refreshed whenever either field changes.
            final Observable<Pair<String, String>> newPasswords = newPasswordEditTextChanged
                    .compose(Transformers.combineLatestPair(confirmNewPasswordEditTextChanged));

            // 确定按钮是否可点
            final Observable<Boolean> allChecks = Observable.combineLatest(
                    newPasswords.map(np -> isPasswordsNotEmpty(np.first, np.second)),
                    currentPasswordEditTextChanged.map(s -> isCurrentValid(s)),
                    (a, b) -> a && b
            );

            // allChecks above enables submit only when both new fields are non-empty and the
            // current password passes the format check. The click chain below combines this pair
            // with newPasswords into ((current, new), (new, confirm)). So ep.first.first is the
            // current password, and ep.second is the pair that isPasswordsValid checks.
            final Observable<Pair<String, String>> currentNewPassword = Observable.combineLatest(
                    currentPasswordEditTextChanged,
                    newPasswords,
                    (a, np) -> new Pair<>(a, np.first));

            //通知按钮是否可用
            allChecks
                    .compose(bindToLifecycle())
                    .subscribe(submitButtonIsEnabled);


            // 获取当前密码、新密码，点击提交时：判断新密码和确认密码是否匹配、合规
            Observable.combineLatest(currentNewPassword,
                    newPasswords,
                    Pair::create
            )
                    .compose(Transformers.takeWhen(submitButtonClicked))

                    .filter(ep -> isPasswordsValid(ep.second.first, ep.second.second))
                    .switchMap(ep -> submit(ep.first.first, ep.second.first))
                    .compose(bindToLifecycle())
                    .subscribe(__ -> success());

            // Only the message of each submitError envelope reaches the view; its code is dropped.
            this.genericSubmitError = this.submitError
                    .map(ErrorEnvelope::errorMessage);

        }

        /**
         * Used as a filter with side effects. Mismatch is checked first and reported as 0, so
         * abc123 against abc124 gives 0 with no format check. Equal values that fail the format
         * give 1. Only true lets the request go out.
         */
        private boolean isPasswordsValid(String newPassword, String confirmNewPassword) {
            if (!TextUtils.equals(newPassword, confirmNewPassword)) {
                passwordError.onNext(0);
                return false;
            }
            if (!StringUtils.isPassword(newPassword) ||
                    !StringUtils.isPassword(confirmNewPassword)) {
                passwordError.onNext(1);
                return false;
            }
            return true;
        }

        /**
         * False when either value is null or empty; the format is not checked here.
         */
        private boolean isPasswordsNotEmpty(String newPassword, String confirmNewPassword) {
            return !(TextUtils.isEmpty(newPassword) || TextUtils.isEmpty(confirmNewPassword));
        }

        /**
         * Submit enablement applies the same format rule to the current password that submission
         * applies to the new one.
         */
        private boolean isCurrentValid(String currentPassword) {
            return StringUtils.isPassword(currentPassword);
        }

        /**
         * Because the caller uses switchMap, a second click while this request runs discards the
         * first request's reply. Errors are piped into submitError, which is the only source of
         * genericSubmitError.
         */
        private Observable<Object> submit(String currentPassword, String newPassword) {
            Password password = new Password();
            password.setOldPassword(currentPassword);
            password.setNewPassword(newPassword);
            password.setUserName(userName);
            return client.changePassword(password)
                    .compose(Transformers.pipeApiErrorsTo(submitError))
                    .compose(Transformers.neverError());
        }

        private void success() {
            submitSuccess.onNext(Optional.empty());
        }

        @Override
        public void currentPassword(String currentPassword) {
            this.currentPasswordEditTextChanged.onNext(currentPassword);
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
            return submitButtonIsEnabled;
        }

        @Override
        public Observable<Optional> submitSuccess() {
            return submitSuccess;
        }

        @Override
        public Observable<String> genericSubmitError() {
            return genericSubmitError;
        }

        @Override
        public Observable<Integer> passwordError() {
            return this.passwordError;
        }
    }
}
