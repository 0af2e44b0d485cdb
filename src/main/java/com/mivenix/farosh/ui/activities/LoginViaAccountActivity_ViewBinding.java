/*
 * Connects LoginViaAccountActivity to its layout: each required view is looked up under a root
 * view, cast into the activity's field where one exists, and given a listener that calls the
 * matching activity method. That happens on a click, a change of checked state or a text change.
 * Views with listeners, and both text watchers, are stored here so that unbind can later remove
 * exactly those listeners. The account and password watchers forward every text change, the
 * agreement box forwards any change, and the remaining views forward debounced clicks. unbind may
 * run only once; a second call throws.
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

public final class LoginViaAccountActivity_ViewBinding implements Unbinder {
  /**
   * Cleared by unbind; null marks the bindings as already released.
   */
  private LoginViaAccountActivity target;

  private View loginButtonView;

  private View agreementBoxView;

  private View agreementTextView;

  private View accountView;

  /**
   * Kept so that unbind can remove this exact watcher instance, since removal needs the object
   * that was added.
   */
  private TextWatcher accountTextWatcher;

  private View userAgreementTextView;

  private View forgotPasswordView;

  private View signUpView;

  private View loginMobileView;

  private View passwordView;

  private TextWatcher passwordTextWatcher;

  @UiThread
  public LoginViaAccountActivity_ViewBinding(LoginViaAccountActivity target) {
    // Searches from the window's decor view, so setContentView must already have run, as it does
    // in the activity's onCreate before ButterKnife.bind.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public LoginViaAccountActivity_ViewBinding(final LoginViaAccountActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws with this description when the id is missing, and castView throws if
    // the view is not a Button. Both checks run at bind time, so a layout mismatch fails here
    // rather than on first use.
    view = Utils.findRequiredView(source, R.id.login_button, "field 'loginButton' and method 'login'");
    target.loginButton = Utils.castView(view, R.id.login_button, "field 'loginButton'", Button.class);
    loginButtonView = view;
    // The debouncing listener drops a click that arrives while an earlier click is still being
    // handled, so a double tap sends one login.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.login();
      }
    });
    // No handler is attached to the toolbar, so it is found and cast in one step and not kept for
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
    view = Utils.findRequiredView(source, R.id.account, "field 'accountText' and method 'account'");
    target.accountText = Utils.castView(view, R.id.account, "field 'accountText'", TextInputEditText.class);
    accountView = view;
    // Only onTextChanged forwards: after each edit the activity gets the whole current text, e.g.
    // typing "b" after "a" passes "ab".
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
    // forgot_password, sign_up, login_mobile and password have no activity fields; each view is
    // kept only here so that its listener can be detached.
    view = Utils.findRequiredView(source, R.id.forgot_password, "method 'forgotPassword'");
    forgotPasswordView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.forgotPassword();
      }
    });
    view = Utils.findRequiredView(source, R.id.sign_up, "method 'signUp'");
    signUpView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.signUp();
      }
    });
    view = Utils.findRequiredView(source, R.id.login_mobile, "method 'loginMobile'");
    loginMobileView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.loginMobile();
      }
    });
    view = Utils.findRequiredView(source, R.id.password, "method 'password'");
    passwordView = view;
    passwordTextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
        target.password(p0);
      }

      @Override
      public void beforeTextChanged(CharSequence p0, int p1, int p2, int p3) {
      }

      @Override
      public void afterTextChanged(Editable p0) {
      }
    };
    ((TextView) view).addTextChangedListener(passwordTextWatcher);
  }

  @Override
  public void unbind() {
    LoginViaAccountActivity target = this.target;
    // Guards a second call, which would otherwise dereference the view fields already set to null
    // below.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Activity fields are cleared first, while the listener-carrying views stay reachable through
    // this object's fields for the steps below. The toolbar has no listener, so clearing its field
    // is all it needs.
    target.loginButton = null;
    target.toolbar = null;
    target.agreementBox = null;
    target.agreementText = null;
    target.accountText = null;
    target.userAgreementText = null;

    loginButtonView.setOnClickListener(null);
    loginButtonView = null;
    ((CompoundButton) agreementBoxView).setOnCheckedChangeListener(null);
    agreementBoxView = null;
    agreementTextView.setOnClickListener(null);
    agreementTextView = null;
    ((TextView) accountView).removeTextChangedListener(accountTextWatcher);
    accountTextWatcher = null;
    accountView = null;
    userAgreementTextView.setOnClickListener(null);
    userAgreementTextView = null;
    forgotPasswordView.setOnClickListener(null);
    forgotPasswordView = null;
    signUpView.setOnClickListener(null);
    signUpView = null;
    loginMobileView.setOnClickListener(null);
    loginMobileView = null;
    ((TextView) passwordView).removeTextChangedListener(passwordTextWatcher);
    passwordTextWatcher = null;
    passwordView = null;
  }
}
