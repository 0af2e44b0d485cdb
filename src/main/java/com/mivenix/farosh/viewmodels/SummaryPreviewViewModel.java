/*
 * Minimal view model for the summary preview activity. It only hands the environment to
 * ActivityViewModel and adds no inputs, outputs or streams of its own.
 */
package com.mivenix.farosh.viewmodels;

import androidx.annotation.NonNull;

import com.mivenix.farosh.libs.ActivityViewModel;
import com.mivenix.farosh.libs.Environment;
import com.mivenix.farosh.ui.activities.SummaryPreviewActivity;

public interface SummaryPreviewViewModel {
    final class ViewModel extends ActivityViewModel<SummaryPreviewActivity> {
        public ViewModel(@NonNull Environment environment) {
            super(environment);
        }
    }
}
