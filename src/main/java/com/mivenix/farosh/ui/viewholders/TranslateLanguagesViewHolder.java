/*
 * Shows one row of a language list driven by a view model. The constructor wires the model's
 * outputs to the name text, its color and the delegate. bindData feeds in the row's language, and
 * a tap on the row becomes an input to the model. isFrom is fixed for each holder and returned
 * with every click, so one delegate can tell the two lists apart.
 */
package com.mivenix.farosh.ui.viewholders;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mivenix.farosh.R;
import com.mivenix.farosh.libs.rx.transformers.Transformers;
import com.mivenix.farosh.libs.utils.ObjectUtils;
import com.mivenix.farosh.models.Languages;
import com.mivenix.farosh.viewmodels.TranslateLanguagesViewModel;

/**
 * Row for one translation language: its name, marked when it is the current choice.
 */
public class TranslateLanguagesViewHolder extends FaroshViewHolder {
    public interface Delegate {
        void languageClicked(Languages.Language language, boolean isFrom);
    }

    private final TranslateLanguagesViewModel.ViewModel viewModel;

    public TranslateLanguagesViewHolder(final @NonNull View view, final @NonNull Delegate delegate, final boolean isFrom) {
        super(view);
        final TextView name = view.findViewById(R.id.name);
        this.viewModel = new TranslateLanguagesViewModel.ViewModel(environment());
        // Bound to the row's lifecycle, so these subscriptions end at DESTROY; updates arrive on
        // the UI thread.
        this.viewModel.outputs.from().compose(bindToLifecycle()).compose(Transformers.observeForUI())
                .subscribe(name::setText);
        // Chooses one of two fixed text colors by the checked flag.
        this.viewModel.outputs.isChecked().compose(bindToLifecycle()).compose(Transformers.observeForUI())
                .subscribe(checked -> name.setTextColor(checked ? 0xFF1565C0 : 0xFF212121));
        this.viewModel.outputs.notifyDelegateOfItemClick().compose(bindToLifecycle()).compose(Transformers.observeForUI())
                .subscribe(language -> delegate.languageClicked(language, isFrom));
    }

    @Override
    public void bindData(@Nullable final Object data) {
        // Throws if data is null, and the cast fails if data is not a Languages.Language.
        this.viewModel.inputs.configureWith(ObjectUtils.requireNonNull((Languages.Language) data));
    }

    @Override
    public void onClick(@NonNull final View view) {
        this.viewModel.inputs.onItemClick();
    }
}
