/*
 * Holds no streams: Inputs and Outputs are both empty, and the view model only passes the
 * environment to its activity base class.
 */
package com.mivenix.farosh.viewmodels;

import androidx.annotation.NonNull;

import com.mivenix.farosh.libs.ActivityViewModel;
import com.mivenix.farosh.libs.Environment;

public interface MivenixDeviceBindViewModel {

  interface Inputs {

  }

  interface Outputs {

  }

  final class ViewModel
      extends ActivityViewModel
      implements Inputs, Outputs {

    public ViewModel(@NonNull final Environment environment) {
      super(environment);
    }


  }

}
