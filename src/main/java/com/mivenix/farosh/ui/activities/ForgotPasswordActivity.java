/*
 * Resets a password from four fields: account, verification code, new password and its
 * confirmation. Each field is pushed to the view model on every edit. The view model enables the
 * submit and get-code buttons, counts down after a code request, and reports either success or an
 * error message. Success starts a new main activity and closes this screen; errors appear as
 * toasts. The get-code button is kept in a field because both its enabled stream and
 * setCountDownText change it.
 */
package com.mivenix.farosh.ui.activities;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Pair;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.mivenix.farosh.R;
import com.mivenix.farosh.libs.BaseActivity;
import com.mivenix.farosh.libs.qualifiers.RequiresActivityViewModel;
import com.mivenix.farosh.libs.rx.transformers.Transformers;
import com.mivenix.farosh.libs.utils.ApplicationUtils;
import com.mivenix.farosh.libs.utils.TransitionUtils;
import com.mivenix.farosh.libs.utils.ViewUtils;
import com.mivenix.farosh.ui.toolbars.FaroshToolbar;
import com.mivenix.farosh.viewmodels.ForgotPasswordViewModel;

import java.util.function.Consumer;

/**
 * Resets a forgotten password with a code sent to the account; the user is then logged in and
 * goes home.
 */
@RequiresActivityViewModel(ForgotPasswordViewModel.ViewModel.class)
public final class ForgotPasswordActivity extends BaseActivity<ForgotPasswordViewModel.ViewModel> {
    /**
     * Written by two subscriptions, verificationCodeButtonIsEnabled and the countdown, so
     * whichever emits last sets its enabled state.
     */
    private TextView getVerificationCodeButton;

    @Override
    @SuppressLint("CheckResult")
    protected void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);
        ((FaroshToolbar) findViewById(R.id.toolbar)).setTitle(R.string.forgot_password_title);
        environment().redPlum().trackLoginPwdForget();

        final Button submit = findViewById(R.id.submit_button);
        getVerificationCodeButton = findViewById(R.id.get_verification_code);
        // Every change sends the field's full text, so the view model always compares the latest
        // account, code and both passwords.
        watch(R.id.account, viewModel.inputs::account);
        watch(R.id.verification_code, viewModel.inputs::verificationCode);
        watch(R.id.new_password, viewModel.inputs::newPassword);
        watch(R.id.confirm_new_password, viewModel.inputs::confirmNewPassword);
        // The click only signals the view model; it sends the code request and starts the
        // countdown.
        getVerificationCodeButton.setOnClickListener(v -> viewModel.inputs.getVerificationCodeClick());
        submit.setOnClickListener(v -> viewModel.inputs.submitClick());

        viewModel.outputs.submitButtonIsEnabled().compose(bindToLifecycle()).compose(Transformers.observeForUI())
                .subscribe(submit::setEnabled);
        // Both this stream and the countdown set the button's enabled state. Only the countdown
        // also changes its text.
        viewModel.outputs.verificationCodeButtonIsEnabled().compose(bindToLifecycle()).compose(Transformers.observeForUI())
                .subscribe(getVerificationCodeButton::setEnabled);
        // Each emitted value is a remaining count passed to setCountDownText. The button stays
        // disabled until a zero arrives.
        viewModel.outputs.verificationCodeCountDown().compose(bindToLifecycle()).compose(Transformers.observeForUI())
                .subscribe(this::setCountDownText);
        viewModel.outputs.submitSuccess().compose(bindToLifecycle()).compose(Transformers.observeForUI())
                .subscribe(__ -> {
                    ApplicationUtils.startNewMainActivity(this);
                    // Finishing after starting the main activity removes the reset form from the
                    // back stack, so Back does not return to it.
                    finish();
                });
        viewModel.outputs.genericSubmitError().compose(bindToLifecycle()).compose(Transformers.observeForUI())
                .subscribe(e -> ViewUtils.showToast(this, e));
    }

    // A zero count means the countdown is over and a new code can be requested.
    private void setCountDownText(final Long time) {
        // Example: an emitted 45 disables the button and formats 45 into the countdown string. An
        // emitted 0 restores the R.string.get label and re-enables the button.
        if (time == 0) {
            getVerificationCodeButton.setEnabled(true);
            getVerificationCodeButton.setText(R.string.get);
        } else {
            getVerificationCodeButton.setEnabled(false);
            getVerificationCodeButton.setText(String.format(getString(R.string.verification_code_count_down), time));
        }
    }

    /**
     * Forwards each text change of the EditText with the given id as a String. The before and
     * after callbacks are intentionally empty.
     */
    private void watch(final int id, final Consumer<String> input) {
        ((EditText) findViewById(id)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
            }

            @Override
            public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
                input.accept(s.toString());
            }

            @Override
            public void afterTextChanged(final Editable s) {
            }
        });
    }

    @Override
    protected @Nullable Pair<Integer, Integer> exitTransition() {
        // Exit transition BaseActivity uses when this screen closes.
        return TransitionUtils.slideInFromLeft();
    }
}
