/*
 * Binds NoteActivity to an ActivityViewModel that adds no inputs, outputs or streams of its own
 * and only hands the environment to its parent.
 */
package com.mivenix.farosh.viewmodels;

import android.annotation.SuppressLint;

import androidx.annotation.NonNull;

import com.mivenix.farosh.libs.ActivityViewModel;
import com.mivenix.farosh.libs.Environment;
import com.mivenix.farosh.ui.activities.NoteActivity;

public interface NotePreviewViewModel {

    @SuppressLint("CheckResult")
    final class ViewModel extends ActivityViewModel<NoteActivity> {

        public ViewModel(final @NonNull Environment environment) {
            super(environment);
        }
    }
}
