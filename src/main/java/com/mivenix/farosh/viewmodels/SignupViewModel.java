/*
 * Validates a signup form made of account, verification code, two password fields and an agreement
 * checkbox, requests a verification code, and submits the signup. Each field and the checkbox feed
 * their own subject, and combineLatest joins them so the two button-enabled outputs are recomputed
 * on every change and held in BehaviorSubjects. Requesting a code starts a countdown from 60 to 0
 * once the request returns. The signup click takes the latest field values, checks the passwords
 * and calls the API. API errors from both requests come out as messages on genericSignupError,
 * while password problems come out as codes on passwordError.
 */
package com.mivenix.farosh.viewmodels;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.util.Pair;

import androidx.annotation.NonNull;

import com.mivenix.farosh.libs.ActivityViewModel;
import com.mivenix.farosh.libs.Environment;
import com.mivenix.farosh.libs.rx.Optional;
import com.mivenix.farosh.libs.rx.transformers.Transformers;
import com.mivenix.farosh.libs.utils.StringUtils;
import com.mivenix.farosh.models.Signup;
import com.mivenix.farosh.models.VerificationCode;
import com.mivenix.farosh.services.ApiClientType;
import com.mivenix.farosh.services.apiresponses.ErrorEnvelope;
import com.mivenix.farosh.ui.activities.SignupActivity;

import io.reactivex.Observable;
import io.reactivex.subjects.BehaviorSubject;
import io.reactivex.subjects.PublishSubject;

import java.util.concurrent.TimeUnit;

public interface SignupViewModel {

  interface Inputs {

    /** Call when the account changes. */
    @NonNull void account(final String s);
    /** Call when the verification code changes. */
    @NonNull void verificationCode(final String s);

    void checkAgreement(boolean isChecked);

    /** New password. */
    @NonNull void newPassword(final String s);

    /** Confirm new password. */
    @NonNull void confirmNewPassword(final String s);

    void signupClick();


    void getVerificationCodeClick();

  }
  interface Outputs {

    Observable<Boolean> signupButtonIsEnabled();

    Observable<Boolean> verificationCodeButtonIsEnabled();

    /**
     * Emits 60, 59, down to 0, one value per second, starting at once when a code request returns
     * a value. Interval tick 0 maps to 60, tick 60 maps to 0, and tick 61 would map to -1, which
     * is filtered out. A new code click restarts the countdown because switchMap drops the
     * previous request and timer. A failed request emits nothing, so no countdown starts.
     */
    Observable<Long> verificationCodeCountDown();

    Observable<Optional> signupSuccess();

    Observable<String> genericSignupError();

    Observable<Integer> passwordError();
  }

  final class ViewModel extends ActivityViewModel<SignupActivity> implements Inputs, Outputs {

    private final PublishSubject<String> accountEditTextChanged = PublishSubject.create();
    private final PublishSubject<String> verificationCodeEditTextChanged = PublishSubject.create();
    private final PublishSubject<String> newPasswordEditTextChanged = PublishSubject.create();
    private final PublishSubject<String> confirmNewPasswordEditTextChanged = PublishSubject.create();
    private final PublishSubject<Optional> getVerificationCodeTextViewClicked = PublishSubject.create();
    private final PublishSubject<Long> verificationCodeCountDown = PublishSubject.create();
    /**
     * A BehaviorSubject, so a view that subscribes later still receives the current enabled state.
     */
    private final BehaviorSubject<Boolean> signupButtonIsEnabled = BehaviorSubject.create();
    private final BehaviorSubject<Boolean> verificationCodeButtonIsEnabled = BehaviorSubject.create();
    private final PublishSubject<Optional> signupButtonClicked = PublishSubject.create();
    private final PublishSubject<Optional> signupSuccess = PublishSubject.create();
    private final PublishSubject<ErrorEnvelope> signupError = PublishSubject.create();
    private final PublishSubject<Integer> passwordError = PublishSubject.create();
    /**
     * Has no initial value, so the signup button state is not computed until checkAgreement has
     * been called at least once.
     */
    private final BehaviorSubject<Boolean> agreementIsChecked = BehaviorSubject.create();

    /**
     * Holds the last account text seen by isAccountValid. The verification code request reads this
     * field instead of carrying the account through the stream.
     */
    private String account;

    private final ApiClientType client;

    private Observable<String> genericSignupError;

    @SuppressLint("CheckResult") public ViewModel(final @NonNull Environment environment) {
      super(environment);

      client = environment.apiClient();

      // combineLatest emits nothing until both account and verificationCode have been called at
      // least once; after that, each change to either field re-runs the check.
      final Observable<Pair<String, String>> accountAndVerificationCode = this.accountEditTextChanged.compose(Transformers.combineLatestPair(this.verificationCodeEditTextChanged));
      final Observable<Boolean> isAccountAndVerificationCodeValid = accountAndVerificationCode.map(ep -> isAllValid(ep.first, ep.second));

      final Observable<Boolean> isAccountValid = this.accountEditTextChanged
        .map(this::isAccountValid);

      final Observable<Pair<String, String>> passwords = this.newPasswordEditTextChanged.compose(Transformers.combineLatestPair(this.confirmNewPasswordEditTextChanged));
      final Observable<Boolean> isPasswordsNotEmpty = passwords.map(ep -> isPasswordsNotEmpty(ep.first, ep.second));
      final Observable<Pair<Boolean, Boolean>> passWordAndCheckBox = isPasswordsNotEmpty.compose(Transformers.combineLatestPair(this.agreementIsChecked));
      final Observable<Boolean> isAllChecked = passWordAndCheckBox.map(ep -> isAllChecked(ep.first, ep.second));
      // The signup button needs every input: account and code in a valid format, both passwords
      // non-empty, and the agreement checked. Until each of the five inputs has emitted once,
      // nothing is produced and signupButtonIsEnabled stays empty. Password matching and format
      // are not checked here but on click.
      final Observable<Boolean> isSignupButtonEnabled = Observable.combineLatest(
        isAllChecked,
        isAccountAndVerificationCodeValid,
        (isAllChecked_, isAccountAndVerificationCode) -> isAllChecked_ && isAccountAndVerificationCode
      );



      isSignupButtonEnabled
        .compose(bindToLifecycle())
        .subscribe(this.signupButtonIsEnabled);

      // This subscription also keeps isAccountValid running, and that is what keeps the account
      // field current for code requests.
      isAccountValid
        .compose(bindToLifecycle())
        .subscribe(this.verificationCodeButtonIsEnabled);


      // After a code was requested, count down from 60 seconds.
      this.getVerificationCodeTextViewClicked
        .map(it -> this.account)
        .switchMap(this::getVerificationCode)
        .switchMap(it -> Observable.interval(0, 1000, TimeUnit.MILLISECONDS))
        .map(it -> 60 - it)
        .filter(it -> it >= 0)
        .compose(bindToLifecycle())
        .subscribe(this.verificationCodeCountDown);


      // When signupClick fires, signup takes the latest account, code and both passwords, so all
      // four fields must have been set first. Passwords are checked only at this point, and a
      // failed check stops that click without calling the API.
      Observable.combineLatest(accountAndVerificationCode, passwords, Pair::create)
        .compose(Transformers.takeWhen(this.signupButtonClicked))
        .filter(ep -> isPasswordsValid(ep.second.first, ep.second.second))
        .switchMap(ep -> submit(ep.first.first, ep.first.second, ep.second.first))
        .compose(bindToLifecycle())
        .subscribe(__ -> this.success());

      // Errors from both the code request and the signup request reach this stream.
      genericSignupError = this.signupError.map(ErrorEnvelope::errorMessage);
    }

    /**
     * Combines the non-empty passwords flag with the agreement flag; both must be true.
     */
    private boolean isAllChecked(boolean isAllChecked, boolean isAgreementChecked) {
      return isAllChecked && isAgreementChecked;
    }

    /**
     * TextUtils.isEmpty treats null and an empty string alike, so a field that was never typed
     * into counts as empty.
     */
    private boolean isPasswordsNotEmpty(String newPassword, String confirmNewPassword) {
      return !TextUtils.isEmpty(newPassword) && !TextUtils.isEmpty(confirmNewPassword);
    }

    /**
     * Runs inside the signup filter and reports why a click was rejected: code 0 when the two
     * passwords differ, and code 1 when they match but fail StringUtils.isPassword. The mismatch
     * is checked first, so a weak password typed differently in each field yields 0, not 1.
     */
    private boolean isPasswordsValid(String newPassword, String confirmNewPassword) {
      if (!TextUtils.equals(newPassword, confirmNewPassword)) {
        this.passwordError.onNext(0);
        return false;
      }

      if (!StringUtils.isPassword(newPassword) || !StringUtils.isPassword(confirmNewPassword)) {
        this.passwordError.onNext(1);
        return false;
      }
      return true;
    }

    private boolean isAllValid(String account, String verificationCode) {
      return StringUtils.isMobile(account) && StringUtils.isVerificationCode(verificationCode);
    }


    /**
     * Has a side effect: besides returning the mobile-format check, it stores the raw account text
     * for getVerificationCode, even when that text is invalid.
     */
    private boolean isAccountValid(String account) {
      this.account = account;
      return StringUtils.isMobile(account);
    }

    /**
     * Builds a code request of type 3 for the given account. Errors are piped to signupError and
     * then dropped, so a failed request emits nothing and the countdown never starts.
     */
    private Observable<String> getVerificationCode(final String account) {
      final VerificationCode verificationCode = new VerificationCode();
      verificationCode.setUserName(account);
      verificationCode.setType(3);
      return this.client
        .getVerificationCode(verificationCode)
        .compose(Transformers.pipeApiErrorsTo(this.signupError))
        .compose(Transformers.neverError());
    }

    /**
     * Sends the account, code and new password as a Signup. As with the code request, a failure
     * goes to signupError and ends that attempt silently, which leaves the stream alive for the
     * next click.
     */
    private Observable<Object> submit(final String account, final String verificationCode, final String newPassword) {
      final Signup signup = new Signup();
      signup.setPassword(newPassword);
      signup.setUserName(account);
      signup.setVerifyCode(verificationCode);
      return this.client
        .signup(signup)
        .compose(Transformers.pipeApiErrorsTo(this.signupError))
        .compose(Transformers.neverError());
    }

    private void success() {
      this.signupSuccess.onNext(Optional.empty());
    }

    public final Inputs inputs = this;
    public final Outputs outputs = this;

    @Override public void account(final String s) {
      accountEditTextChanged.onNext(s);
    }

    @Override public void verificationCode(final String s) {
      verificationCodeEditTextChanged.onNext(s);
    }

    @Override public void newPassword(final String s) {
      newPasswordEditTextChanged.onNext(s);
    }

    @Override public void confirmNewPassword(final String s) {
      confirmNewPasswordEditTextChanged.onNext(s);
    }

    @Override public void signupClick() {
      signupButtonClicked.onNext(Optional.empty());
    }

    @Override public void getVerificationCodeClick() {
      getVerificationCodeTextViewClicked.onNext(Optional.empty());
    }

    @Override public @NonNull Observable<Boolean> signupButtonIsEnabled() {
      return this.signupButtonIsEnabled;
    }

    @Override public @NonNull Observable<Boolean> verificationCodeButtonIsEnabled() {
      return this.verificationCodeButtonIsEnabled;
    }


    @Override public @NonNull Observable<Long> verificationCodeCountDown() {
      return this.verificationCodeCountDown;
    }

    @Override public @NonNull Observable<Optional> signupSuccess() {
      return this.signupSuccess;
    }

    @Override public @NonNull Observable<String> genericSignupError() {
      return this.genericSignupError;
    }

    @Override public @NonNull Observable<Integer> passwordError() {
      return this.passwordError;
    }

    @Override public void checkAgreement(boolean isChecked) {
      this.agreementIsChecked.onNext(isChecked);
    }
  }
}
