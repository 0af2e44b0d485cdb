/*
 * Holds no inputs, outputs or streams; the view model for the active-code notice screen only
 * passes the environment on to ActivityViewModel.
 */
package com.mivenix.farosh.viewmodels;

import androidx.annotation.NonNull;

import com.mivenix.farosh.libs.ActivityViewModel;
import com.mivenix.farosh.libs.Environment;
import com.mivenix.farosh.ui.activities.GetActiveCodeNoticeActivity;

public interface GetActiveCodeViewModel {
    interface Inputs {
    }

    interface Outputs {
    }

    final class ViewModel extends ActivityViewModel<GetActiveCodeNoticeActivity> implements Outputs, Inputs {
        public ViewModel(@NonNull Environment environment) {
            super(environment);
        }
    }
}
