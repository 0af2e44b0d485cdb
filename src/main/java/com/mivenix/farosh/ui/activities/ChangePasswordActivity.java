/*
 * Screen for changing a password, built on a view model with separate inputs and outputs. Each
 * edit to the current, new and confirm fields is pushed into the view model as a full string, and
 * the submit tap is forwarded the same way. The view model's outputs then drive whether the submit
 * button is enabled, a success toast that also closes the screen, and error toasts. All
 * subscriptions end with the activity's lifecycle and are delivered on the UI thread so they can
 * touch views.
 */
package com.mivenix.farosh.ui.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.util.Pair;
import android.widget.Button;
import android.widget.Toast;

import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnTextChanged;

import com.mivenix.farosh.R;
import com.mivenix.farosh.libs.BaseActivity;
import com.mivenix.farosh.libs.RedPlum;
import com.mivenix.farosh.libs.qualifiers.RequiresActivityViewModel;
import com.mivenix.farosh.libs.rx.transformers.Transformers;
import com.mivenix.farosh.libs.utils.TransitionUtils;
import com.mivenix.farosh.ui.toolbars.FaroshToolbar;
import com.mivenix.farosh.viewmodels.ChangePasswordViewModel;

/**
 * 修改密码
 */

@RequiresActivityViewModel(ChangePasswordViewModel.ViewModel.class)
public final class ChangePasswordActivity extends BaseActivity<ChangePasswordViewModel.ViewModel> {

    /**
     * Filled by ButterKnife.bind in onCreate and null before that call.
     */
    @BindView(R.id.toolbar)
    protected FaroshToolbar toolbar;
    @BindView(R.id.submit_button)
    protected Button submitButton;
    /**
     * Codes carried by the view model's passwordError output and mapped to messages in
     * showPasswordError.
     */
    public static final int PASSWORD_NOT_EQUAL = 0;
    public static final int PASSWORD_INVALID = 1;

    /**
     * Fetched once from the environment by getPlum and cached here.
     */
    private RedPlum plum;

    @SuppressLint("CheckResult")
    @Override
    protected void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);
        // Binding must come after setContentView, because the views it looks up exist only once
        // the layout is inflated.
        ButterKnife.bind(this);
        toolbar.setTitle(R.string.change_password);

        // The enabled state is recomputed by the view model from the text inputs, so the button
        // follows validation as the user types.
        viewModel.outputs.submitButtonIsEnabled()
                .compose(bindToLifecycle())
                .compose(Transformers.observeForUI())
                .subscribe(this::setSubmitButtonEnabled);

        //修改密码成功
        viewModel.outputs.submitSuccess()
                .compose(bindToLifecycle())
                .compose(Transformers.observeForUI())
                .subscribe(__ -> onSuccess());
        // The view model supplies the finished message, which is shown without any mapping.
        viewModel.outputs.genericSubmitError()
                .compose(bindToLifecycle())
                .compose(Transformers.observeForUI())
                .subscribe(s -> Toast.makeText(this, s, Toast.LENGTH_LONG).show());

        viewModel.outputs.passwordError()
                .compose(bindToLifecycle())
                .compose(Transformers.observeForUI())
                .subscribe(this::showPasswordError);
    }


    private void onSuccess() {
        Toast.makeText(this, getString(R.string.change_password_success), Toast.LENGTH_LONG).show();
        finish();
    }

    /**
     * Code 0 yields the not-equal message and code 1 the invalid message; no other code sets a
     * string.
     */
    private void showPasswordError(final int errorType) {
        String error = null;
        if (errorType == PASSWORD_NOT_EQUAL) {
            error = getString(R.string.password_not_equal);
        } else if (errorType == PASSWORD_INVALID) {
            error = getString(R.string.password_invalid);
        }
        Toast.makeText(this, error, Toast.LENGTH_LONG).show();
    }


    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, @Nullable final Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        switch (requestCode) {
            // Only request code 5921 is handled; a non-OK result for it, or any other request
            // code, leaves this screen open.
            case 5921: {
                if (resultCode == RESULT_OK) {
                    // Passes the same result code and data back to whoever started this screen
                    // before closing it.
                    setResult(resultCode,intent);
                    finish();
                }
                break;
            }
        }
    }

    @OnTextChanged(R.id.current_password)
    public void currentPassword(final CharSequence currentPassword) {
        // Sends the whole current text on every change, not only the characters that changed.
        viewModel.inputs.currentPassword(currentPassword.toString());
    }

    @OnTextChanged(R.id.new_password)
    public void newPassword(final CharSequence newPassword) {
        viewModel.inputs.newPassword(newPassword.toString());

    }

    @OnTextChanged(R.id.confirm_new_password)
    public void confirmPassword(final CharSequence confirmPassword) {
        // A tracking event is recorded on every edit to the confirm field, before the text is
        // forwarded.
        getPlum().trackLoginPwdConfirm();
        viewModel.inputs.confirmNewPassword(confirmPassword.toString());
    }

    @OnClick(R.id.submit_button)
    public void submit() {
        // Validation and the request itself live in the view model; the outcome comes back through
        // the output streams subscribed in onCreate.
        viewModel.inputs.submitClick();
    }

    private void setSubmitButtonEnabled(final Boolean enabled) {
        submitButton.setEnabled(enabled);
    }

    @Nullable
    @Override
    protected Pair<Integer, Integer> exitTransition() {
        // The slide animation used when this screen exits.
        return TransitionUtils.slideInFromLeft();
    }

    public RedPlum getPlum() {
        // The first call reads the tracker from the environment, and later calls reuse the cached
        // one.
        if(plum==null){
            plum = environment().redPlum();
        }
        return plum;
    }

}
