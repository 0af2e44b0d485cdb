/*
 * Connects LoginActivity to the views of its layout: each required view is looked up under a root
 * view, cast into the activity's field where the activity has one, and wired so that clicks,
 * checkbox changes and text edits call the matching activity methods. Views that carry a listener
 * are also kept in this object's fields, together with the two text watchers. That lets unbind
 * detach exactly those listeners later and null both the activity's fields and its own. The
 * constructor needs the layout already in place, and unbind may run only once.
 */
package com.mivenix.farosh.ui.activities;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mivenix.farosh.R;
import com.mivenix.farosh.ui.toolbars.FaroshToolbar;

public final class LoginActivity_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and cleared by unbind; a null value marks the bindings as already
   * released, which makes a second unbind throw.
   */
  private LoginActivity target;

  private View loginButtonView;

  private View getVerificationCodeView;

  private View loginViaAccountView;

  private View signUpView;

  private View agreementBoxView;

  private View agreementTextView;

  private View userAgreementTextView;

  private View mobileNumberView;

  /**
   * The watcher object is kept because removeTextChangedListener needs the same instance that was
   * added; a freshly built watcher would not match it.
   */
  private TextWatcher mobileNumberTextWatcher;

  private View verificationCodeView;

  private TextWatcher verificationCodeTextWatcher;

  /**
   * Searches from the activity window's decor view, so the activity's content view must already be
   * set when this runs.
   */
  @UiThread
  public LoginActivity_ViewBinding(LoginActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public LoginActivity_ViewBinding(final LoginActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws with this description in its message when the id is absent, and
    // castView throws if the view is not a Button. The same find, cast and store pattern repeats
    // for every binding below, so a layout mismatch fails at bind time rather than on first use.
    view = Utils.findRequiredView(source, R.id.login_button, "field 'loginButton' and method 'login'");
    target.loginButton = Utils.castView(view, R.id.login_button, "field 'loginButton'", Button.class);
    loginButtonView = view;
    // The debouncing listener drops a click that arrives while an earlier click is still being
    // handled, so a quick double tap calls login once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.login();
      }
    });
    view = Utils.findRequiredView(source, R.id.get_verification_code, "field 'getVerificationCodeButton' and method 'getVerificationCode'");
    target.getVerificationCodeButton = Utils.castView(view, R.id.get_verification_code, "field 'getVerificationCodeButton'", TextView.class);
    getVerificationCodeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.getVerificationCode();
      }
    });
    view = Utils.findRequiredView(source, R.id.login_account, "field 'loginViaAccount' and method 'loginViaAccount'");
    target.loginViaAccount = Utils.castView(view, R.id.login_account, "field 'loginViaAccount'", TextView.class);
    loginViaAccountView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.loginViaAccount();
      }
    });
    view = Utils.findRequiredView(source, R.id.sign_up, "field 'signup' and method 'signUp'");
    target.signup = Utils.castView(view, R.id.sign_up, "field 'signup'", TextView.class);
    signUpView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.signUp();
      }
    });
    // The toolbar gets no handler, so it is found and cast in one step and is not kept here for
    // unbinding.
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
    view = Utils.findRequiredView(source, R.id.userAgreementText, "field 'userAgreementText' and method 'userAgreementText'");
    target.userAgreementText = Utils.castView(view, R.id.userAgreementText, "field 'userAgreementText'", TextView.class);
    userAgreementTextView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.userAgreementText();
      }
    });
    view = Utils.findRequiredView(source, R.id.mobile_number, "field 'mobileNumberText' and method 'mobileNumber'");
    target.mobileNumberText = Utils.castView(view, R.id.mobile_number, "field 'mobileNumberText'", EditText.class);
    mobileNumberView = view;
    // Only onTextChanged forwards anything: after each edit the activity receives the whole
    // current text, e.g. typing a third digit passes all three digits. The other two callbacks do
    // nothing.
    mobileNumberTextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
        target.mobileNumber(p0);
      }

      @Override
      public void beforeTextChanged(CharSequence p0, int p1, int p2, int p3) {
      }

      @Override
      public void afterTextChanged(Editable p0) {
      }
    };
    ((TextView) view).addTextChangedListener(mobileNumberTextWatcher);
    // This view is looked up only to attach its watcher; the activity has no field for it, so no
    // cast is done.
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
  }

  @Override
  public void unbind() {
    LoginActivity target = this.target;
    // Guards a second call, which would otherwise dereference the view fields already set to null
    // below.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Activity fields are cleared first; the listener-carrying views stay reachable through this
    // object's fields, which the steps below need in order to detach their listeners.
    target.loginButton = null;
    target.getVerificationCodeButton = null;
    target.loginViaAccount = null;
    target.signup = null;
    target.toolbar = null;
    target.agreementBox = null;
    target.agreementText = null;
    target.userAgreementText = null;
    target.mobileNumberText = null;

    loginButtonView.setOnClickListener(null);
    loginButtonView = null;
    getVerificationCodeView.setOnClickListener(null);
    getVerificationCodeView = null;
    loginViaAccountView.setOnClickListener(null);
    loginViaAccountView = null;
    signUpView.setOnClickListener(null);
    signUpView = null;
    ((CompoundButton) agreementBoxView).setOnCheckedChangeListener(null);
    agreementBoxView = null;
    agreementTextView.setOnClickListener(null);
    agreementTextView = null;
    userAgreementTextView.setOnClickListener(null);
    userAgreementTextView = null;
    ((TextView) mobileNumberView).removeTextChangedListener(mobileNumberTextWatcher);
    mobileNumberTextWatcher = null;
    mobileNumberView = null;
    ((TextView) verificationCodeView).removeTextChangedListener(verificationCodeTextWatcher);
    verificationCodeTextWatcher = null;
    verificationCodeView = null;
  }
}
