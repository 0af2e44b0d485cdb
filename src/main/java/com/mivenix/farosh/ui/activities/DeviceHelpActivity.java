/*
 * Shows the device help layout and sets the toolbar title; nothing here reads from or sends to the
 * view model.
 */
package com.mivenix.farosh.ui.activities;

import android.os.Bundle;

import androidx.annotation.Nullable;

import com.mivenix.farosh.R;
import com.mivenix.farosh.libs.BaseActivity;
import com.mivenix.farosh.libs.qualifiers.RequiresActivityViewModel;
import com.mivenix.farosh.ui.toolbars.FaroshToolbar;
import com.mivenix.farosh.viewmodels.DeviceHelpViewModel;

/**
 * Static help page for the devices.
 */
@RequiresActivityViewModel(DeviceHelpViewModel.ViewModel.class)
public final class DeviceHelpActivity extends BaseActivity<DeviceHelpViewModel.ViewModel> {

    @Override
    protected void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_help);
        // The layout must contain a FaroshToolbar with this id, otherwise the cast or setTitle
        // fails.
        FaroshToolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.device_help_hint);
    }
}
