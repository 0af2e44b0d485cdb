/*
 * Holds no inputs or outputs for the translate-language screen; its constructor only hands the
 * environment to the base view model.
 */
package com.mivenix.farosh.viewmodels;

import androidx.annotation.NonNull;

import com.mivenix.farosh.libs.ActivityViewModel;
import com.mivenix.farosh.libs.Environment;
import com.mivenix.farosh.ui.activities.TranslateLanguageActivity;

public interface TranslateLanguageViewModel {

  final class ViewModel extends ActivityViewModel<TranslateLanguageActivity> {
    public ViewModel(final @NonNull Environment environment) {
      super(environment);
    }

  }
}
