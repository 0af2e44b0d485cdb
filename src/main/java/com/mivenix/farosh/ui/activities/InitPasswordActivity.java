/*
 * Sets a first password after an SMS login. The new password and its confirmation are pushed to
 * the view model on every edit, and the view model alone decides when submit is enabled. The click
 * only signals the view model. Its success output starts a new main activity and closes this
 * screen; its error output shows the message as a toast. All outputs are observed on the UI thread
 * and bound to the lifecycle.
 */
package com.mivenix.farosh.ui.activities;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.Nullable;

import com.mivenix.farosh.R;
import com.mivenix.farosh.libs.BaseActivity;
import com.mivenix.farosh.libs.qualifiers.RequiresActivityViewModel;
import com.mivenix.farosh.libs.rx.transformers.Transformers;
import com.mivenix.farosh.libs.utils.ApplicationUtils;
import com.mivenix.farosh.libs.utils.ViewUtils;
import com.mivenix.farosh.ui.toolbars.FaroshToolbar;
import com.mivenix.farosh.viewmodels.InitPasswordViewModel;

import java.util.function.Consumer;

/**
 * Sets the first password of a user who logged in with an SMS code, then goes home.
 */
@RequiresActivityViewModel(InitPasswordViewModel.ViewModel.class)
public final class InitPasswordActivity extends BaseActivity<InitPasswordViewModel.ViewModel> {

    @Override
    @SuppressLint("CheckResult")
    protected void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_init_password);
        ((FaroshToolbar) findViewById(R.id.toolbar)).setTitle(R.string.init_password);
        final Button submit = findViewById(R.id.submit_button);
        // Both fields send their full text on each change, so the view model compares the latest
        // pair, including when one of them is emptied.
        watch(R.id.new_password, viewModel.inputs::newPassword);
        watch(R.id.confirm_new_password, viewModel.inputs::confirmNewPassword);
        // No check happens here; submitClick leaves validation and the request to the view model.
        submit.setOnClickListener(v -> viewModel.inputs.submitClick());

        viewModel.outputs.submitButtonIsEnabled().compose(bindToLifecycle()).compose(Transformers.observeForUI())
                .subscribe(submit::setEnabled);
        viewModel.outputs.submitSuccess().compose(bindToLifecycle()).compose(Transformers.observeForUI())
                .subscribe(__ -> {
                    ApplicationUtils.startNewMainActivity(this);
                    // Finishing removes this screen so Back from home does not return to the
                    // password form.
                    finish();
                });
        viewModel.outputs.genericSubmitError().compose(bindToLifecycle()).compose(Transformers.observeForUI())
                .subscribe(e -> ViewUtils.showToast(this, e));
    }

    /**
     * Wraps an EditText in a TextWatcher that forwards only onTextChanged, as the full current
     * text.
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
}
