/*
 * Gives the device help screen a view model with no inputs or outputs. The constructor only hands
 * the Environment to ActivityViewModel, so any behavior comes from that base class.
 */
package com.mivenix.farosh.viewmodels;

import androidx.annotation.NonNull;

import com.mivenix.farosh.libs.ActivityViewModel;
import com.mivenix.farosh.libs.Environment;
import com.mivenix.farosh.ui.activities.DeviceHelpActivity;

public interface DeviceHelpViewModel {

    interface Inputs {

    }

    interface Outputs {

    }

    final class ViewModel extends ActivityViewModel<DeviceHelpActivity> implements Inputs, Outputs {

        public ViewModel(@NonNull Environment environment) {
            super(environment);
        }
    }
}
