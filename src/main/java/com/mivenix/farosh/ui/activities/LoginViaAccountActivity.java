/*
 * Runs the account-and-password login screen: text edits, the agreement checkbox and the login
 * click go into LoginViaAccountViewModel's inputs, and its outputs drive the login button's
 * enabled state, the success path and the error toasts. On success it records a tracking event,
 * opens a new main screen, reports RESULT_OK and finishes. On a generic error it records a failure
 * event and shows the error. Other controls open the two agreement pages and the forgot-password
 * and signup screens, or go back. ButterKnife.bind in onCreate does the view wiring and must
 * follow setContentView.
 */
package com.mivenix.farosh.ui.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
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

import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnCheckedChanged;
import butterknife.OnClick;
import butterknife.OnTextChanged;

import com.google.android.material.textfield.TextInputEditText;
import com.mivenix.farosh.R;
import com.mivenix.farosh.libs.ActivityRequestCodes;
import com.mivenix.farosh.libs.BaseActivity;
import com.mivenix.farosh.libs.RedPlum;
import com.mivenix.farosh.libs.qualifiers.RequiresActivityViewModel;
import com.mivenix.farosh.libs.rx.transformers.Transformers;
import com.mivenix.farosh.libs.utils.ApplicationUtils;
import com.mivenix.farosh.libs.utils.TransitionUtils;
import com.mivenix.farosh.libs.utils.ViewUtils;
import com.mivenix.farosh.models.device.AppInfoUtils;
import com.mivenix.farosh.models.device.DeviceUtils;
import com.mivenix.farosh.ui.toolbars.FaroshToolbar;
import com.mivenix.farosh.viewmodels.LoginViaAccountViewModel;

@RequiresActivityViewModel(LoginViaAccountViewModel.ViewModel.class)
public final class LoginViaAccountActivity extends BaseActivity<LoginViaAccountViewModel.ViewModel> {

    /**
     * Filled by ButterKnife.bind in onCreate; these fields are null before that call.
     */
    protected @BindView(R.id.toolbar) FaroshToolbar toolbar;
    protected @BindView(R.id.agreementBox) CheckBox agreementBox;
    protected @BindView(R.id.agreementText) TextView agreementText;
    protected @BindView(R.id.account) TextInputEditText accountText;
    protected @BindView(R.id.userAgreementText) TextView userAgreementText;
    protected @BindView(R.id.login_button) Button loginButton;

    /**
     * Tracking client that getPlum fetches on first use; read it through getPlum rather than
     * directly.
     */
    private RedPlum plum;

    @Override
    @SuppressLint("CheckResult")
    protected void onCreate(final @Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_login_account);
        // Binding also attaches the text watchers, so the setText below already fires account()
        // and hands any prefilled account to the view model.
        ButterKnife.bind(this);

        toolbar.setTitle(R.string.account_login);
        setAgreementView();
        setUserAgreementText();
        Intent intent = getIntent();
        // The extra may be missing; getStringExtra then returns null and the field shows no text.
        if (intent!=null)
            accountText.setText(intent.getStringExtra("com.mivenix.farosh.device.login.account"));

        // Each output is tied to the activity lifecycle and passed through observeForUI before it
        // touches a view. The returned subscriptions are not stored, hence the CheckResult
        // suppression.
        this.viewModel.outputs.loginButtonIsEnabled().compose(bindToLifecycle()).compose(Transformers.observeForUI())
                .subscribe(b -> this.setLoginButtonEnabled(b));

        this.viewModel.outputs.loginSuccess().compose(bindToLifecycle()).compose(Transformers.observeForUI())
                .subscribe(__ -> onSuccess());

        this.viewModel.outputs.genericLoginError().compose(bindToLifecycle()).compose(Transformers.observeForUI())
                .subscribe(e -> {
                    // The tracking arguments are login method, result, device model, an empty
                    // field and the app version code turned into a string, e.g. version code 42
                    // becomes "42".
                    getPlum().trackLoginLoginConfirm("pwd", "fail", DeviceUtils.getSystemModel(), "", AppInfoUtils.getVersionCode(getApplicationContext())+"");
                    ViewUtils.showToast(this, e);
                });
    }

    /**
     * RESULT_OK is set before finish, so a caller that started this screen for a result receives
     * OK. The main screen is started before this one closes.
     */
    private void onSuccess() {
        getPlum().trackLoginLoginConfirm("pwd", "success", DeviceUtils.getSystemModel(), "", AppInfoUtils.getVersionCode(getApplicationContext())+"");
        ApplicationUtils.startNewMainActivity(this);
        TransitionUtils.transition(this, TransitionUtils.slideInFromRight());
        setResult(Activity.RESULT_OK);
        finish();
    }

    private void setAgreementView() {
        String text = "\u540c\u610f\u300a\u9690\u79c1\u534f\u8bae\u300b";
        SpannableString s = new SpannableString( text);
        // The string has eight characters; the span covers indices 2 to 8, so all but the first
        // two characters take the primary color.
        s.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.primary)),2,text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        agreementText.setText(s);
        // Sends the checkbox's initial state to the view model, because the checked-change
        // listener fires only on later changes.
        checkAgreement();
    }

    private void setUserAgreementText() {
        String text = "\u548c\u300a\u7528\u6237\u534f\u8bae\u300b";
        SpannableString s = new SpannableString( text);
        // This string has seven characters; the span starts at index 1, so only the first
        // character keeps the default color.
        s.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.primary)),1,text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        userAgreementText.setText(s);
    }

    @OnClick(R.id.userAgreementText)
    public void userAgreementText() {
        WebViewActivity.startActivity(this,
                "https://app-pages.example/assets/pages/agreement/index.html",
                getString(R.string.user_agreement));
    }

    @OnTextChanged(R.id.account)
    public void account(final CharSequence text) {
        // The watcher passes the live editable text; toString hands the view model a plain String
        // instead.
        this.viewModel.inputs.account(text.toString());
    }


    /**
     * The password field has no bound view field; this watcher is its only binding.
     */
    @OnTextChanged(R.id.password)
    public void password(final CharSequence text) {
        this.viewModel.inputs.password(text.toString());
    }

    @OnClick(R.id.login_button)
    public void login() {
        // The keyboard is hidden first, then the click goes to the view model, whose outputs
        // decide between success and error.
        hideInput();
        this.viewModel.inputs.loginClick();
    }

    @OnClick(R.id.forgot_password)
    public void forgotPassword() {
        final Intent intent = new Intent(this, ForgotPasswordActivity.class);
        startActivity(intent);
        TransitionUtils.transition(this, TransitionUtils.slideInFromRight());
    }

    @OnClick(R.id.sign_up)
    public void signUp() {
        final Intent intent = new Intent(this, SignupActivity.class);
        // Sends the current account text under the same key that onCreate reads, and starts signup
        // for a result under LOGIN_FLOW.
        intent.putExtra("com.mivenix.farosh.device.login.account", accountText.getText().toString());
        startActivityForResult(intent, ActivityRequestCodes.LOGIN_FLOW);
        TransitionUtils.transition(this, TransitionUtils.slideInFromRight());
    }

    @OnClick(R.id.login_mobile)
    public void loginMobile() {
        // Delegates to back() from BaseActivity instead of starting a new mobile-login screen.
        back();
    }

    @OnClick(R.id.agreementText)
    public void agreement() {
        WebViewActivity.startActivity(this, "https://app-pages.example/assets/pages/privacy/index.html", getString(R.string.agreement));
    }

    @OnCheckedChanged(R.id.agreementBox)
    public void checkAgreement() {
        // Reads the box directly instead of taking a listener argument, so the same method serves
        // both the listener and the initial call from setAgreementView.
        final boolean isChecked = agreementBox.isChecked();
        this.viewModel.inputs.checkAgreement(isChecked);
    }

    private void setLoginButtonEnabled(final Boolean enabled) {
        loginButton.setEnabled(enabled);
    }

    @Override
    protected Pair<Integer, Integer> exitTransition() {
        return TransitionUtils.slideInFromLeft();
    }

    public RedPlum getPlum() {
        // The first call takes the client from environment() and caches it; later calls reuse the
        // cached one.
        if (plum == null) {
            plum = environment().redPlum();
        }
        return plum;
    }

    protected void hideInput() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // peekDecorView returns null while the window has no decor yet; then the keyboard call is
        // skipped.
        View v = getWindow().peekDecorView();
        if (null != v)
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

}
