/*
 * Has no inputs or outputs: the view model only hands the environment to its activity base class,
 * typed to MivenixCacheActivity.
 */
package com.mivenix.farosh.viewmodels;

import androidx.annotation.NonNull;

import com.mivenix.farosh.libs.ActivityViewModel;
import com.mivenix.farosh.libs.Environment;
import com.mivenix.farosh.ui.activities.MivenixCacheActivity;

public interface MivenixOtgUnActiveViewModel {

  interface Inputs {

  }

  interface Outputs {

  }

  final class ViewModel
      extends ActivityViewModel<MivenixCacheActivity>
      implements Inputs, Outputs {

    public ViewModel(@NonNull final Environment environment) {
      super(environment);
    }

  }

}
