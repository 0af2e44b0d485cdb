/*
 * Has no streams of its own; the constructor only passes the environment to the base view model
 * class.
 */
package com.mivenix.farosh.viewmodels;

import androidx.annotation.NonNull;

import com.mivenix.farosh.libs.ActivityViewModel;
import com.mivenix.farosh.libs.Environment;
import com.mivenix.farosh.ui.activities.SpeechDeviceActivity;

public interface WebViewModel {

  final class ViewModel extends ActivityViewModel<SpeechDeviceActivity> {

    public ViewModel(final @NonNull Environment environment) {
      super(environment);
    }

  }
}
