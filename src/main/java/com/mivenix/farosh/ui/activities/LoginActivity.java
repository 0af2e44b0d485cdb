/*
 * Logs in by mobile number and verification code. Public methods forward view events to the view
 * model or open other screens: login, getVerificationCode, mobileNumber, verificationCode and
 * checkAgreement, plus the navigation methods. The view model's outputs set the button states, run
 * the code countdown, and report success or an error. Success is tracked and routes either to
 * InitPasswordActivity or to the main screen. The account and signup screens are started with
 * LOGIN_FLOW, and an OK result from either of them closes this screen as well.
 */
package com.mivenix.farosh.ui.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;

import butterknife.ButterKnife;

import com.mivenix.farosh.R;
import com.mivenix.farosh.libs.ActivityRequestCodes;
import com.mivenix.farosh.libs.BaseActivity;
import com.mivenix.farosh.libs.qualifiers.RequiresActivityViewModel;
import com.mivenix.farosh.libs.rx.transformers.Transformers;
import com.mivenix.farosh.libs.utils.ApplicationUtils;
import com.mivenix.farosh.libs.utils.ViewUtils;
import com.mivenix.farosh.libs.RedPlum;
import com.mivenix.farosh.models.User;
import com.mivenix.farosh.models.device.AppInfoUtils;
import com.mivenix.farosh.models.device.DeviceUtils;
import com.mivenix.farosh.ui.IntentKey;
import com.mivenix.farosh.ui.toolbars.FaroshToolbar;
import com.mivenix.farosh.viewmodels.LoginViewModel;

/**
 * Logs in with a mobile number and an SMS code; the view model decides when the buttons are
 * enabled and reports success or failure.
 */
@RequiresActivityViewModel(LoginViewModel.ViewModel.class)
public final class LoginActivity extends BaseActivity<LoginViewModel.ViewModel> {
    protected Button loginButton;
    protected TextView getVerificationCodeButton;
    protected TextView loginViaAccount;
    protected TextView signup;
    protected FaroshToolbar toolbar;
    protected CheckBox agreementBox;
    protected TextView agreementText;
    protected TextView userAgreementText;
    protected EditText mobileNumberText;

    private RedPlum plum;

    @Override
    @SuppressLint("CheckResult")
    protected void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // Runs after setContentView, because binding looks the views up in the inflated layout.
        // The toolbar, buttons and checkbox are used from here on.
        ButterKnife.bind(this);

        toolbar.setTitle(R.string.login);
        // Goes through getPlum, which caches the instance on this first call.
        getPlum().trackLoginLoginShow();

        viewModel.outputs.loginButtonIsEnabled().compose(bindToLifecycle()).compose(Transformers.observeForUI())
                .subscribe(loginButton::setEnabled);
        viewModel.outputs.verificationCodeButtonIsEnabled().compose(bindToLifecycle()).compose(Transformers.observeForUI())
                .subscribe(getVerificationCodeButton::setEnabled);
        viewModel.outputs.verificationCodeCountDown().compose(bindToLifecycle()).compose(Transformers.observeForUI())
                .subscribe(this::setCountDownText);
        viewModel.outputs.loginSuccess().compose(bindToLifecycle()).compose(Transformers.observeForUI())
                .subscribe(__ -> onSuccess());
        viewModel.outputs.genericLoginError().compose(bindToLifecycle()).compose(Transformers.observeForUI())
                .subscribe(e -> ViewUtils.showToast(this, e));

        // Sends the checkbox's starting state so the view model has an agreement value before the
        // user touches the box.
        checkAgreement();
    }

    private void setCountDownText(final Long time) {
        // Example: 30 shows the formatted countdown with the button disabled. 0 restores the
        // R.string.get label and re-enables the button.
        if (time == 0) {
            getVerificationCodeButton.setEnabled(true);
            getVerificationCodeButton.setText(R.string.get);
        } else {
            getVerificationCodeButton.setEnabled(false);
            getVerificationCodeButton.setText(String.format(getString(R.string.verification_code_count_down), time));
        }
    }

    /**
     * A user who still has a password credential sets a password first; the others go home.
     */
    private void onSuccess() {
        // The version code is joined with an empty string so it is passed as text. The login kind
        // and result are fixed to sms and success here.
        getPlum().trackLoginLoginConfirm("sms", "success", DeviceUtils.getSystemModel(), "", AppInfoUtils.getVersionCode(getApplicationContext()) + "");
        final User user = environment().currentUser().getUser();
        // Every link of the chain is null-checked. A missing user, extension or credential falls
        // through to the main screen.
        if (user != null && user.getExtension() != null && user.getExtension().getPwCredential() != null) {
            startActivity(new Intent(this, InitPasswordActivity.class));
            finish();
        } else {
            ApplicationUtils.startNewMainActivity(this);
        }
    }

    public void login() {
        // Only signals the view model, which reads the number and code it already holds from
        // mobileNumber and verificationCode.
        viewModel.inputs.submitClick();
    }

    public void getVerificationCode() {
        viewModel.inputs.getVerificationCodeClick();
    }

    public void loginViaAccount() {
        // Pre-fills the next screen with the mobile number typed so far, which may be empty.
        final Intent intent = new Intent(this, LoginViaAccountActivity.class)
                .putExtra(IntentKey.LOGIN_ACCOUNT, mobileNumberText.getText().toString());
        // Started for a result so that onActivityResult can close login once that flow completes.
        startActivityForResult(intent, ActivityRequestCodes.LOGIN_FLOW);
    }

    public void signUp() {
        final Intent intent = new Intent(this, SignupActivity.class)
                .putExtra(IntentKey.LOGIN_ACCOUNT, mobileNumberText.getText().toString());
        startActivityForResult(intent, ActivityRequestCodes.LOGIN_FLOW);
    }

    public void checkAgreement() {
        // Sends the checkbox's current state, not a toggle, so repeated calls stay consistent with
        // the box.
        viewModel.inputs.checkAgreement(agreementBox.isChecked());
    }

    public void agreement() {
        WebViewActivity.startActivity(this, "https://app-pages.example/assets/pages/privacy/index.html", getString(R.string.agreement));
    }

    public void userAgreementText() {
        WebViewActivity.startActivity(this, "https://app-pages.example/assets/pages/agreement/index.html", getString(R.string.user_agreement));
    }

    public void mobileNumber(final CharSequence text) {
        // Converts the view's CharSequence to a String before it reaches the view model.
        viewModel.inputs.mobileNumber(text.toString());
    }

    public void verificationCode(final CharSequence text) {
        viewModel.inputs.verificationCode(text.toString());
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, @Nullable final Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only an OK result from a LOGIN_FLOW screen closes login. A cancel returns here with the
        // fields unchanged.
        if (requestCode == ActivityRequestCodes.LOGIN_FLOW && resultCode == Activity.RESULT_OK) {
            finish();
        }
    }

    /**
     * Fetched lazily and then cached, so every tracking call in this activity uses the same
     * instance.
     */
    public RedPlum getPlum() {
        if (plum == null) {
            plum = environment().redPlum();
        }
        return plum;
    }
}
