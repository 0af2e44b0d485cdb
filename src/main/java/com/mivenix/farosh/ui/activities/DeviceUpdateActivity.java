/*
 * Opens with a DeviceUpgradeMessage extra and shows its version and notes, which are replaced once
 * the view model's update info arrives. Tapping update starts download polling. A download report
 * at 100 or above stops that polling and starts the install, and an install report at 100 or above
 * stops it and shows the done text. Every subscription is bound to the lifecycle and delivered on
 * the UI thread.
 */
package com.mivenix.farosh.ui.activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.mivenix.farosh.R;
import com.mivenix.farosh.libs.BaseActivity;
import com.mivenix.farosh.libs.qualifiers.RequiresActivityViewModel;
import com.mivenix.farosh.libs.rx.transformers.Transformers;
import com.mivenix.farosh.models.DeviceUpgradeMessage;
import com.mivenix.farosh.ui.IntentKey;
import com.mivenix.farosh.ui.toolbars.FaroshToolbar;
import com.mivenix.farosh.viewmodels.DeviceUpdateViewModel;

/**
 * Firmware update of the speech device: shows the new version and its notes, then the download
 * and install progress: the bar follows the view model's progress, the texts the device's reports.
 */
@RequiresActivityViewModel(DeviceUpdateViewModel.ViewModel.class)
public final class DeviceUpdateActivity extends BaseActivity<DeviceUpdateViewModel.ViewModel> {

    public static void startActivity(final Context context, final DeviceUpgradeMessage message) {
        // The message travels as a Parcelable extra and is read back with getParcelableExtra.
        context.startActivity(new Intent(context, DeviceUpdateActivity.class).putExtra(IntentKey.DEVICE_UPDATE_MESSAGE, message));
    }

    @Override
    @SuppressLint("CheckResult")
    protected void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_update);
        ((FaroshToolbar) findViewById(R.id.toolbar)).setTitle(R.string.device_update_title);
        final TextView version = findViewById(R.id.version_text);
        final TextView notes = findViewById(R.id.update_content_text);
        final TextView status = findViewById(R.id.update_status_text);
        final ProgressBar progress = findViewById(R.id.update_progress);
        final Button update = findViewById(R.id.update_button);

        final DeviceUpgradeMessage message = getIntent().getParcelableExtra(IntentKey.DEVICE_UPDATE_MESSAGE);
        // Without the extra, or without version info, the texts keep their layout defaults until
        // the view model's result.
        if (message != null && message.getVersionInfo() != null) {
            version.setText(message.getVersionInfo().getVersion());
            notes.setText(message.getVersionInfo().getDesc());
        }
        update.setOnClickListener(v -> {
            // Disabled so a second tap cannot start polling twice; nothing here enables it again.
            update.setEnabled(false);
            viewModel.inputs.updateDownProgress();
            viewModel.inputs.fetchDeviceDownStatus();
        });

        // All outputs are subscribed before the fetch at the end of onCreate, so a result emitted
        // at once is not missed.
        viewModel.outputs.deviceUpdateInfoResult().compose(bindToLifecycle()).compose(Transformers.observeForUI())
                .subscribe(info -> {
                    version.setText(info.getVersion());
                    notes.setText(info.getUpdateContent());
                });
        viewModel.outputs.deviceUpdateProgress().compose(bindToLifecycle()).compose(Transformers.observeForUI())
                .subscribe(p -> progress.setProgress(p.intValue()));
        viewModel.outputs.deviceDownStatusResult().compose(bindToLifecycle()).compose(Transformers.observeForUI())
                .subscribe(s -> {
                    status.setText(getString(R.string.device_update_downloading, s.getProgress()));
                    // Comparing with >= rather than == still moves on if a report overshoots 100.
                    if (s.getProgress() >= 100) {
                        viewModel.inputs.cancelDownDeviceProgress();
                        viewModel.inputs.updateInstallProgress();
                    }
                });
        viewModel.outputs.deviceInstallStatusResult().compose(bindToLifecycle()).compose(Transformers.observeForUI())
                .subscribe(s -> {
                    status.setText(getString(R.string.device_update_installing, s.getProgress()));
                    if (s.getProgress() >= 100) {
                        viewModel.inputs.cancelInstallDeviceProgress();
                        // Replaces the installing text set just above with the finished message.
                        status.setText(R.string.device_update_done);
                    }
                });
        viewModel.inputs.fetchDeviceUpdateInfo();
    }
}
