/*
 * Collects a feedback text and a mobile number and passes every edit of either field to the view
 * model. The view model decides when submit is enabled and when the feedback has gone through. The
 * click only signals the view model. Both outputs are bound to the lifecycle and observed on the
 * UI thread, so setEnabled, the toast and finish all run on the main thread. They also stop with
 * the activity. On success the screen shows a toast and closes itself.
 */
package com.mivenix.farosh.ui.activities;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Pair;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.Nullable;

import com.mivenix.farosh.R;
import com.mivenix.farosh.libs.BaseActivity;
import com.mivenix.farosh.libs.qualifiers.RequiresActivityViewModel;
import com.mivenix.farosh.libs.rx.transformers.Transformers;
import com.mivenix.farosh.libs.utils.TransitionUtils;
import com.mivenix.farosh.libs.utils.ViewUtils;
import com.mivenix.farosh.ui.toolbars.FaroshToolbar;
import com.mivenix.farosh.viewmodels.FeedbackViewModel;

import java.util.function.Consumer;

/**
 * Sends the user's feedback with a mobile number to reach them at; closes when it was received.
 */
@RequiresActivityViewModel(FeedbackViewModel.ViewModel.class)
public final class FeedbackActivity extends BaseActivity<FeedbackViewModel.ViewModel> {

    @Override
    @SuppressLint("CheckResult")
    protected void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        ((FaroshToolbar) findViewById(R.id.toolbar)).setTitle(R.string.feedback_title);

        final Button submit = findViewById(R.id.submit_button);
        // Each change pushes the whole current text, not the edited range, so the view model
        // always holds the latest full value of each field.
        watch(R.id.content, viewModel.inputs::content);
        watch(R.id.mobile, viewModel.inputs::mobile);
        submit.setOnClickListener(v -> viewModel.inputs.submitButtonClick());

        // The enabled state comes only from the view model, so the button reflects its validation
        // of both fields rather than any check made here.
        viewModel.outputs.submitButtonIsEnabled().compose(bindToLifecycle()).compose(Transformers.observeForUI())
                .subscribe(submit::setEnabled);
        viewModel.outputs.submitSuccess().compose(bindToLifecycle()).compose(Transformers.observeForUI())
                .subscribe(__ -> {
                    // The toast is shown before finish so the confirmation is still visible after
                    // the screen closes.
                    ViewUtils.showToast(this, getString(R.string.feedback_success));
                    finish();
                });
    }

    /**
     * Adapts an EditText to a String consumer. Only onTextChanged forwards; the other two
     * callbacks exist because TextWatcher requires them.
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

    /**
     * The transition pair this screen hands to BaseActivity for leaving; it mirrors the
     * slide-in-from-right used when screens are opened.
     */
    @Override
    protected @Nullable Pair<Integer, Integer> exitTransition() {
        return TransitionUtils.slideInFromLeft();
    }
}
