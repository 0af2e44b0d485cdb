/*
 * Decides once, from the stored user, whether to open MainActivity or LoginActivity, then closes
 * itself.
 */
package com.mivenix.farosh.ui.activities;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.mivenix.farosh.libs.BaseActivity;
import com.mivenix.farosh.libs.qualifiers.RequiresActivityViewModel;
import com.mivenix.farosh.viewmodels.EntryViewModel;

/**
 * An entry point that only routes: a stored user goes home, anyone else to login.
 */
@RequiresActivityViewModel(EntryViewModel.ViewModel.class)
public final class EntryActivity extends BaseActivity<EntryViewModel.ViewModel> {

    @Override
    protected void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads the current user at the moment of creation; a login that completes later does not
        // change where this goes.
        final boolean loggedIn = environment().currentUser().getUser() != null;
        startActivity(new Intent(this, loggedIn ? MainActivity.class : LoginActivity.class));
        // Finishing means Back from the next screen does not return to this routing screen.
        finish();
    }
}
