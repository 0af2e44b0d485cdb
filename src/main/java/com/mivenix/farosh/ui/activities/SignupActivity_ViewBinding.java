/*
 * Connects SignupActivity's fields and handler methods to the views in its layout, and disconnects
 * them again in unbind. The constructor looks up each view by id and casts it into the activity's
 * field where one exists. It then attaches a click, checked-change or text listener that calls the
 * matching activity method. Each listened view and each text watcher is also kept here, so unbind
 * can detach exactly those listeners. The verification code and both password views are listened
 * to but never stored in the activity.
 */
package com.mivenix.farosh.ui.activities;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.material.textfield.TextInputEditText;
import com.mivenix.farosh.R;
import com.mivenix.farosh.ui.toolbars.FaroshToolbar;

public final class SignupActivity_ViewBinding implements Unbinder {
  /**
   * Set in the constructor and cleared by unbind. Null means the bindings were already released.
   */
  private SignupActivity target;

  /**
   * Views kept only so unbind can remove the listeners attached to them.
   */
  private View signupButtonView;
  private View getVerificationCodeButtonView;
  private View agreementBoxView;
  private View agreementTextView;
  private View accountView;
  /**
   * Watchers are stored because removeTextChangedListener needs the same instance that was added.
   */
  private TextWatcher accountTextWatcher;
  private View userAgreementTextView;
  private View verificationCodeView;
  private TextWatcher verificationCodeTextWatcher;
  private View newPasswordView;
  private TextWatcher newPasswordTextWatcher;
  private View confirmNewPasswordView;
  private TextWatcher confirmNewPasswordTextWatcher;

  @UiThread
  public SignupActivity_ViewBinding(SignupActivity target) {
    // Uses the activity's decor view as the root for every id lookup.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SignupActivity_ViewBinding(final SignupActivity target, View source) {
    this.target = target;

    View view;
    // The lookup fails if the id is missing from the layout. The description string names the
    // field and method that needed it, for that error.
    view = Utils.findRequiredView(source, R.id.signup_button, "field 'signupButton' and method 'signup'");
    target.signupButton = Utils.castView(view, R.id.signup_button, "field 'signupButton'", Button.class);
    signupButtonView = view;
    // A debouncing listener, so a rapid double tap does not call signup twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.signup();
      }
    });
    view = Utils.findRequiredView(source, R.id.get_verification_code, "field 'getVerificationCodeButton' and method 'getVerificationCode'");
    target.getVerificationCodeButton = Utils.castView(view, R.id.get_verification_code, "field 'getVerificationCodeButton'", TextView.class);
    getVerificationCodeButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.getVerificationCode();
      }
    });
    // The toolbar has no handler, so it is looked up and cast in one call and not kept for unbind.
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", FaroshToolbar.class);
    view = Utils.findRequiredView(source, R.id.agreementBox, "field 'agreementBox' and method 'checkAgreement'");
    target.agreementBox = Utils.castView(view, R.id.agreementBox, "field 'agreementBox'", CheckBox.class);
    agreementBoxView = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton p0, boolean p1) {
        target.checkAgreement();
      }
    });
    view = Utils.findRequiredView(source, R.id.agreementText, "field 'agreementText' and method 'agreement'");
    target.agreementText = Utils.castView(view, R.id.agreementText, "field 'agreementText'", TextView.class);
    agreementTextView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.agreement();
      }
    });
    view = Utils.findRequiredView(source, R.id.account, "field 'accountText' and method 'account'");
    target.accountText = Utils.castView(view, R.id.account, "field 'accountText'", TextInputEditText.class);
    accountView = view;
    // TextWatcher requires all three callbacks. Only onTextChanged forwards, passing the field's
    // full current text.
    accountTextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
        target.account(p0);
      }

      @Override
      public void beforeTextChanged(CharSequence p0, int p1, int p2, int p3) {
      }

      @Override
      public void afterTextChanged(Editable p0) {
      }
    };
    ((TextView) view).addTextChangedListener(accountTextWatcher);
    view = Utils.findRequiredView(source, R.id.userAgreementText, "field 'userAgreementText' and method 'userAgreementText'");
    target.userAgreementText = Utils.castView(view, R.id.userAgreementText, "field 'userAgreementText'", TextView.class);
    userAgreementTextView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.userAgreementText();
      }
    });
    // This view fills no activity field, so only the view and its watcher are kept here. The same
    // holds for the two password views below.
    view = Utils.findRequiredView(source, R.id.verification_code, "method 'verificationCode'");
    verificationCodeView = view;
    verificationCodeTextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
        target.verificationCode(p0);
      }

      @Override
      public void beforeTextChanged(CharSequence p0, int p1, int p2, int p3) {
      }

      @Override
      public void afterTextChanged(Editable p0) {
      }
    };
    ((TextView) view).addTextChangedListener(verificationCodeTextWatcher);
    view = Utils.findRequiredView(source, R.id.new_password, "method 'newPassword'");
    newPasswordView = view;
    newPasswordTextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
        target.newPassword(p0);
      }

      @Override
      public void beforeTextChanged(CharSequence p0, int p1, int p2, int p3) {
      }

      @Override
      public void afterTextChanged(Editable p0) {
      }
    };
    ((TextView) view).addTextChangedListener(newPasswordTextWatcher);
    view = Utils.findRequiredView(source, R.id.confirm_new_password, "method 'confirmNewPassword'");
    confirmNewPasswordView = view;
    confirmNewPasswordTextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
        target.confirmNewPassword(p0);
      }

      @Override
      public void beforeTextChanged(CharSequence p0, int p1, int p2, int p3) {
      }

      @Override
      public void afterTextChanged(Editable p0) {
      }
    };
    ((TextView) view).addTextChangedListener(confirmNewPasswordTextWatcher);
  }

  @Override
  public void unbind() {
    SignupActivity target = this.target;
    // A second unbind throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first makes any later call fail the check above.
    this.target = null;

    // Nulls the activity's view fields so the activity stops referencing the views after unbind.
    target.signupButton = null;
    target.getVerificationCodeButton = null;
    target.toolbar = null;
    target.agreementBox = null;
    target.agreementText = null;
    target.accountText = null;
    target.userAgreementText = null;

    // Each listener is removed from the same view it was attached to before that view reference is
    // dropped.
    signupButtonView.setOnClickListener(null);
    signupButtonView = null;
    getVerificationCodeButtonView.setOnClickListener(null);
    getVerificationCodeButtonView = null;
    ((CompoundButton) agreementBoxView).setOnCheckedChangeListener(null);
    agreementBoxView = null;
    agreementTextView.setOnClickListener(null);
    agreementTextView = null;
    ((TextView) accountView).removeTextChangedListener(accountTextWatcher);
    accountTextWatcher = null;
    accountView = null;
    userAgreementTextView.setOnClickListener(null);
    userAgreementTextView = null;
    ((TextView) verificationCodeView).removeTextChangedListener(verificationCodeTextWatcher);
    verificationCodeTextWatcher = null;
    verificationCodeView = null;
    ((TextView) newPasswordView).removeTextChangedListener(newPasswordTextWatcher);
    newPasswordTextWatcher = null;
    newPasswordView = null;
    ((TextView) confirmNewPasswordView).removeTextChangedListener(confirmNewPasswordTextWatcher);
    confirmNewPasswordTextWatcher = null;
    confirmNewPasswordView = null;
  }
}
