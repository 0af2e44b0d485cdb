/*
 * Runs the sign-up screen. Text edits, clicks and the agreement checkbox go as inputs to
 * SignupViewModel, and onCreate subscribes to its outputs to enable buttons, show the
 * verification-code countdown, toast errors and close the screen on success. Every output
 * subscription is tied to the activity lifecycle through bindToLifecycle and delivered on the UI
 * thread through Transformers.observeForUI. Views must be bound before any subscription or handler
 * touches them, so ButterKnife.bind runs before the toolbar, spans and account field are set up.
 * RedPlum events are sent when the screen is created and when a sign-up attempt succeeds or fails.
 */
package com.mivenix.farosh.ui.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Pair;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnCheckedChanged;
import butterknife.OnClick;
import butterknife.OnTextChanged;

import com.google.android.material.textfield.TextInputEditText;
import com.mivenix.farosh.R;
import com.mivenix.farosh.libs.BaseActivity;
import com.mivenix.farosh.libs.RedPlum;
import com.mivenix.farosh.libs.qualifiers.RequiresActivityViewModel;
import com.mivenix.farosh.libs.rx.transformers.Transformers;
import com.mivenix.farosh.libs.utils.TransitionUtils;
import com.mivenix.farosh.ui.toolbars.FaroshToolbar;
import com.mivenix.farosh.viewmodels.SignupViewModel;

@RequiresActivityViewModel(SignupViewModel.ViewModel.class)
public final class SignupActivity extends BaseActivity<SignupViewModel.ViewModel> {

  /**
   * Codes emitted by passwordError(). showPasswordError maps 0 to password_not_equal and 1 to
   * password_invalid.
   */
  public static final int PASSWORD_NOT_EQUAL = 0;
  public static final int PASSWORD_INVALID = 1;


  protected @BindView(R.id.toolbar) FaroshToolbar toolbar;
  protected @BindView(R.id.agreementBox) CheckBox agreementBox;
  protected @BindView(R.id.agreementText) TextView agreementText;
  protected @BindView(R.id.userAgreementText) TextView userAgreementText;

  protected @BindView(R.id.signup_button) Button signupButton;
  protected @BindView(R.id.account) TextInputEditText accountText;
  protected @BindView(R.id.get_verification_code) TextView getVerificationCodeButton;

  /**
   * Null until the first getPlum call, then cached for the life of the activity.
   */
  private RedPlum plum;

  @SuppressLint("CheckResult")
  @Override
  protected void onCreate(final @Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_signup);
    getPlum().trackLoginSignupShow();
    // Fills every @BindView field and installs the click, checked and text listeners, so each
    // later line that dereferences a view depends on this having run.
    ButterKnife.bind(this);
    toolbar.setTitle(R.string.sign_up);
    setAgreementView();
    setUserAgreementText();

    // An account passed by the launching screen under this extra key pre-fills the field. Because
    // the text watcher is already installed, setText also forwards that value to the view model
    // through account().
    final Intent intent = getIntent();
    if (intent != null) {
      accountText.setText(intent.getStringExtra("com.mivenix.farosh.device.login.account"));
    }

    // The sign-up button's enabled state comes only from the view model. The activity never
    // computes it from the fields itself.
    viewModel.outputs.signupButtonIsEnabled()
      .compose(bindToLifecycle())
      .compose(Transformers.observeForUI())
      .subscribe(this::setNextButtonEnabled);

    viewModel.outputs.verificationCodeButtonIsEnabled()
        .compose(bindToLifecycle())
        .compose(Transformers.observeForUI())
        .subscribe(this::setVerificationCodeButtonEnabled);

    // Each emitted count relabels the code button through setCountDownText.
    viewModel.outputs.verificationCodeCountDown()
      .compose(bindToLifecycle())
      .compose(Transformers.observeForUI())
      .subscribe(this::setCountDownText);

    // The emitted value is ignored. Only the arrival of a success event matters.
    viewModel.outputs.signupSuccess()
      .compose(bindToLifecycle())
      .compose(Transformers.observeForUI())
      .subscribe(w -> onSuccess());

    viewModel.outputs.genericSignupError()
      .compose(bindToLifecycle())
      .compose(Transformers.observeForUI())
      .subscribe(this::onError);

    viewModel.outputs.passwordError()
      .compose(bindToLifecycle())
      .compose(Transformers.observeForUI())
      .subscribe(this::showPasswordError);

    // The checked-change listener does not fire for the state the box starts in, so it is sent here.
    checkAgreement();
  }

  /**
   * Turns an error code into a string resource. For example, a code of 1 shows password_invalid as
   * a long toast.
   */
  private void showPasswordError(final int errorType) {
    final @Nullable String error;

    if (errorType == PASSWORD_NOT_EQUAL) {
      error = getString(R.string.password_not_equal);
    } else if (errorType == PASSWORD_INVALID) {
      error = getString(R.string.password_invalid);
    } else {
      error = null;
    }

    Toast.makeText(this, error, Toast.LENGTH_LONG).show();
  }

  /**
   * Records a failed confirm with RedPlum and shows the view model's message text as given.
   */
  private void onError(final @NonNull String s) {
    getPlum().trackLoginSignupConfirm("fail");
    Toast.makeText(this, s, Toast.LENGTH_LONG).show();
  }

  /**
   * Records success, shows a toast, then finishes, closing this screen.
   */
  private void onSuccess() {
    getPlum().trackLoginSignupConfirm("success");
    Toast.makeText(this, getString(R.string.signup_sucess), Toast.LENGTH_LONG).show();
    finish();
  }

  private void setNextButtonEnabled(final @NonNull Boolean enabled) {
    signupButton.setEnabled(enabled);
  }

  // A zero count means the countdown is over and a new code can be requested.
  private void setCountDownText(final @Nullable Long time) {
    if (time == 0) {
      getVerificationCodeButton.setEnabled(true);
      getVerificationCodeButton.setText(R.string.get);
    } else {
      getVerificationCodeButton.setEnabled(false);
      // For a nonzero count such as 42, the button is disabled and its label is the count-down
      // format resource filled with 42.
      getVerificationCodeButton.setText(String.format(getString(R.string.verification_code_count_down), time));
    }
  }

  @OnTextChanged(R.id.account)
  public void account(final @NonNull CharSequence text) {
    viewModel.inputs.account(text.toString());
  }

  @OnTextChanged(R.id.verification_code)
  public void verificationCode(final @NonNull CharSequence text) {
    viewModel.inputs.verificationCode(text.toString());
  }

  @OnTextChanged(R.id.new_password)
  public void newPassword(final @NonNull CharSequence text) {
    viewModel.inputs.newPassword(text.toString());
  }

  @OnTextChanged(R.id.confirm_new_password)
  public void confirmNewPassword(final @NonNull CharSequence text) {
    viewModel.inputs.confirmNewPassword(text.toString());
  }

  @OnClick(R.id.get_verification_code)
  public void getVerificationCode() {
    viewModel.inputs.getVerificationCodeClick();
  }

  @OnClick(R.id.signup_button)
  public void signup() {
    // The keyboard is hidden before the click reaches the view model.
    hideInput();
    viewModel.inputs.signupClick();
  }

  @OnCheckedChanged(R.id.agreementBox)
  public void checkAgreement() {
    final boolean isChecked = agreementBox.isChecked();
    viewModel.inputs.checkAgreement(isChecked);
  }

  private void setVerificationCodeButtonEnabled(final @NonNull Boolean enabled) {
    getVerificationCodeButton.setEnabled(enabled);
  }

  private void setAgreementView() {
    // Coloring starts at index 2 of this eight-character text. The first two characters keep the
    // default color and the remaining six take R.color.primary.
    final String text = "同意《隐私协议》";
    final SpannableString s = new SpannableString(text);
    s.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.primary)), 2, text.length(),
        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    agreementText.setText(s);
  }

  private void setUserAgreementText() {
    // Same scheme from index 1. Of the seven characters, the first stays default and the other six
    // are colored.
    final String text = "和《用户协议》";
    final SpannableString s = new SpannableString(text);
    s.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.primary)), 1, text.length(),
        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    userAgreementText.setText(s);
  }

  @OnClick(R.id.agreementText)
  public void agreement() {
    WebViewActivity.startActivity(this,
      "https://vendor.example/assets/pages/privacy/index.html",
      getString(R.string.agreement));
  }

  @OnClick(R.id.userAgreementText)
  public void userAgreementText() {
    WebViewActivity.startActivity(this,
      "https://vendor.example/assets/pages/agreement/index.html",
      getString(R.string.user_agreement));
  }

  @Override
  protected @NonNull Pair<Integer, Integer> exitTransition() {
    return TransitionUtils.slideInFromLeft();
  }

  /**
   * Lazily fetches the RedPlum from environment() on first use and reuses it afterwards.
   */
  public RedPlum getPlum() {
    if (this.plum == null) {
      this.plum = environment().redPlum();
    }
    return this.plum;
  }

  /**
   * Uses the window's decor view token to dismiss the soft keyboard. peekDecorView returns null if
   * the decor view has not been created, and then nothing is hidden.
   */
  protected void hideInput() {
    final InputMethodManager imm
      = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
    final View v = getWindow().peekDecorView();
    if (null != v) {
      imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }
  }
}
