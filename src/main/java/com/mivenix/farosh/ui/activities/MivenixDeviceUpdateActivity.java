/*
 * Checks for newer pen firmware and installs it in three steps, each driven by the view model.
 * onCreate sends checkVersion with the serial, version and model from the launching intent, and
 * the deviceUpdateMessage answer reaches showVersion, which keeps the offered VersionInfo. A tap
 * on update asks for the file length; the fileLength output starts download, which saves the file
 * under the app's download directory and, once it finishes, passes the path to push. push picks a
 * transfer by which pen agent is online, and all progress goes back through the view model, so
 * only its throttled outputs move the bar. A failure at any step re-enables the button through
 * fail.
 */
package com.mivenix.farosh.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.mivenix.farosh.FaroshApplication;
import com.mivenix.farosh.R;
import com.mivenix.farosh.libs.BaseActivity;
import com.mivenix.farosh.libs.managers.BleAgentManager;
import com.mivenix.farosh.libs.qualifiers.RequiresActivityViewModel;
import com.mivenix.farosh.libs.rx.transformers.Transformers;
import com.mivenix.farosh.models.DeviceUpgradeMessage;
import com.mivenix.farosh.models.DownloadProgressMessage;
import com.mivenix.farosh.services.filedownload.DownloadManager;
import com.mivenix.farosh.services.filedownload.DownloadTask;
import com.mivenix.farosh.services.filedownload.DownloadTaskListener;
import com.mivenix.farosh.services.filedownload.entity.DownloadEntity;
import com.mivenix.farosh.ui.IntentKey;
import com.mivenix.farosh.ui.toolbars.FaroshToolbar;
import com.mivenix.farosh.viewmodels.MivenixDeviceUpdateViewModel;
import com.actions.bluetooth.ota.OTAManager;
import com.actions.bluetooth.ota.RemoteStatus;
import com.lansalix.SpsAgent;
import com.torsatec.penblesdk.Constants;
import com.torsatec.penblesdk.TntAgent;
import com.torsatec.penblesdk.entity.AgentCallback;

import java.io.File;

/**
 * Firmware of the bound recorder pen: asks the backend whether a newer version exists, shows the
 * current and new version with its notes, and on update downloads the file, then pushes it to
 * the pen, with the progress of each step.
 */
@RequiresActivityViewModel(MivenixDeviceUpdateViewModel.ViewModel.class)
public final class MivenixDeviceUpdateActivity extends BaseActivity<MivenixDeviceUpdateViewModel.ViewModel> {
    private TextView newVersionText;
    private TextView descText;
    private TextView statusText;
    private ProgressBar progressBar;
    private Button updateButton;
    /**
     * Set only by showVersion when an update is offered. update, download and push all read it, so
     * nothing is downloaded before the check has answered with a new version.
     */
    private DeviceUpgradeMessage.VersionInfo versionInfo;

    /**
     * Puts in the three extras that onCreate reads. The version is shown as the current one and is
     * sent to the version check with the serial and model name.
     */
    public static void startActivity(Context context, String modelName, String version, String sn) {
        context.startActivity(new Intent(context, MivenixDeviceUpdateActivity.class)
                .putExtra(IntentKey.DEVICE_TYPE, modelName)
                .putExtra(IntentKey.DEVICE_VERSION, version)
                .putExtra(IntentKey.DEVICE_SN, sn));
    }

    @Override
    protected void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mivenix_device_update);
        FaroshToolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.device_firmware);
        TextView currentVersionText = findViewById(R.id.current_version);
        newVersionText = findViewById(R.id.new_version);
        descText = findViewById(R.id.update_desc);
        statusText = findViewById(R.id.update_status);
        progressBar = findViewById(R.id.update_progress);
        updateButton = findViewById(R.id.update_button);
        updateButton.setOnClickListener(v -> update());

        String modelName = getIntent().getStringExtra(IntentKey.DEVICE_TYPE);
        String version = getIntent().getStringExtra(IntentKey.DEVICE_VERSION);
        String sn = getIntent().getStringExtra(IntentKey.DEVICE_SN);
        currentVersionText.setText(getString(R.string.device_current_version, version));

        // Each output is bound to the activity's lifecycle and delivered on the UI thread, so the
        // subscribers change views directly. All four are subscribed before checkVersion is sent.
        viewModel.outputs.deviceUpdateMessage()
                .compose(bindToLifecycle())
                .compose(Transformers.observeForUI())
                .subscribe(this::showVersion);
        viewModel.outputs.fileLength()
                .compose(bindToLifecycle())
                .compose(Transformers.observeForUI())
                .subscribe(this::download);
        // The download and push outputs feed the same bar and status line, so whichever emits last
        // decides what is shown.
        viewModel.outputs.downloadProgressThrottled()
                .compose(bindToLifecycle())
                .compose(Transformers.observeForUI())
                .subscribe(percent -> showProgress(getString(R.string.device_downloading, percent), percent));
        viewModel.outputs.bleOTAProgressThrottled()
                .compose(bindToLifecycle())
                .compose(Transformers.observeForUI())
                .subscribe(percent -> showProgress(getString(R.string.device_pushing, percent), percent));

        // Starts the chain: every later step follows from the deviceUpdateMessage answer.
        viewModel.inputs.checkVersion(sn, version, modelName);
    }

    /**
     * Hides the update button when there is no new version or no VersionInfo, and leaves
     * versionInfo as it was.
     */
    private void showVersion(DeviceUpgradeMessage message) {
        if (!message.isHasNew() || message.getVersionInfo() == null) {
            newVersionText.setText(R.string.device_no_update);
            updateButton.setVisibility(View.GONE);
            return;
        }
        versionInfo = message.getVersionInfo();
        newVersionText.setText(getString(R.string.device_new_version, versionInfo.getVersion()));
        descText.setText(versionInfo.getDesc());
        updateButton.setVisibility(View.VISIBLE);
    }

    /**
     * Ignores taps before a version has been offered. Disabling the button blocks a second
     * download until fail turns it back on; a successful update never turns it back on.
     */
    private void update() {
        if (versionInfo == null) {
            return;
        }
        updateButton.setEnabled(false);
        // The length comes back through fileLength and becomes the download entity's total size.
        viewModel.inputs.getFileLength(versionInfo.getUrl());
    }

    private void download(long length) {
        // The file is saved as firmware/<version>.bin under the download directory; for example,
        // version 2.1.0 gives firmware/2.1.0.bin.
        File dir = new File(((FaroshApplication) getApplication()).getDownloadDirectory(), "firmware");
        String fileName = versionInfo.getVersion() + ".bin";
        DownloadEntity entity = new DownloadEntity();
        entity.setUrl(versionInfo.getUrl());
        entity.setTotalSize(length);
        entity.setFilePath(dir.getPath());
        entity.setFileName(fileName);
        DownloadTask task = new DownloadTask(entity);
        task.setListener(new DownloadTaskListener() {
            @Override
            public void onStart(DownloadTask task) {
            }

            @Override
            public void onProgress(DownloadTask task, DownloadProgressMessage progress) {
                // Sends a fraction, not a percentage: 512 of 2048 bytes sends 0.25.
                viewModel.inputs.downloadProgress((float) progress.completeSize / progress.totalSize);
            }

            @Override
            public void onError(DownloadTask task, int errorCode) {
                // The numeric error code becomes the failure reason shown in the status text.
                fail(String.valueOf(errorCode));
            }

            @Override
            public void onFinish(DownloadTask task) {
                // Builds the same path from the dir and fileName given to the entity, so push
                // reads the file that was just written.
                push(new File(dir, fileName).getPath());
            }
        });
        // The shared download manager runs the task; this activity keeps no reference to it.
        DownloadManager.getInstance().addTask(task);
    }

    /**
     * Checks in a fixed order: the CXRV100 pen first, then the Xin pen (both through SpsAgent),
     * and TntAgent otherwise. Each branch returns, so only one transfer starts.
     */
    private void push(String filePath) {
        if (BleAgentManager.getInstance().isDeviceCXRV100Online()) {
            // RV100 pens (SpsAgent) update through SJOTA: codes 5/9 = done, 10/12/13 = error.
            SpsAgent.getBleAgent().appFotaPush(filePath, info -> {
                // The info map must carry an integer code. Progress is forwarded whenever it is
                // present, whatever the code, and codes outside the done and error sets change
                // nothing else.
                int code = (int) info.get("code");
                if (info.containsKey("progress")) {
                    viewModel.inputs.bleOTAProgress((int) info.get("progress"));
                }
                if (code == 5 || code == 9) {
                    runOnUiThread(() -> showProgress(getString(R.string.device_update_done), 100));
                } else if (code == 10 || code == 12 || code == 13) {
                    // Views are changed only inside runOnUiThread in these callbacks; progress
                    // goes through the view model's input instead.
                    runOnUiThread(() -> fail(String.valueOf(info.get("msg"))));
                }
            });
            return;
        }
        if (BleAgentManager.getInstance().isDeviceXinOnline()) {
            // XLX pens (SpsAgent) update through the vendor's OTA: status 5 = done.
            SpsAgent.getBleAgent().appFotaPush(filePath, new OTAManager.OTAListener() {
                @Override
                public void onStatus(int status) {
                    // Only status 5 is acted on. Other statuses are ignored, and failures arrive
                    // through onError.
                    if (status == 5) {
                        runOnUiThread(() -> showProgress(getString(R.string.device_update_done), 100));
                    }
                }

                @Override
                public void onAudioDataReceived(int channel, int sampleRate, byte[] data) {
                }

                @Override
                public void onRemoteStatusReceived(RemoteStatus status) {
                }

                @Override
                public void onProgress(int current, int total) {
                    // Multiplying by 100f first keeps the division in floating point: 300 of 1200
                    // gives 25.0.
                    viewModel.inputs.bleOTAProgress(current * 100f / total);
                }

                @Override
                public void onError(int code, String message) {
                    runOnUiThread(() -> fail(message));
                }
            }, null, null);
            return;
        }
        // When neither SpsAgent pen is online, the TntAgent agent must exist; otherwise the pen is
        // reported as disconnected.
        if (TntAgent.getBleAgent() == null) {
            fail(getString(R.string.device_disconnected));
            return;
        }
        // The target version is passed for both version arguments the agent takes.
        TntAgent.getBleAgent().appFotaPush(filePath, versionInfo.getVersion(), versionInfo.getVersion(),
                new AgentCallback.BleAgentOtaPushListener() {
                    @Override
                    public void otaPushError(Constants.OtaPushError error) {
                        runOnUiThread(() -> fail(error.getErrMsg()));
                    }

                    @Override
                    public void otaPushProgress(double progress) {
                        viewModel.inputs.bleOTAProgress((float) progress);
                    }

                    @Override
                    public void otaPushSpeed(double speed, double avg) {
                    }

                    @Override
                    public void otaPushFinish() {
                        runOnUiThread(() -> showProgress(getString(R.string.device_update_done), 100));
                    }
                });
    }

    /**
     * Also shows the finished state with 100. The bar is made visible on the first progress it
     * receives.
     */
    private void showProgress(String text, int percent) {
        progressBar.setVisibility(View.VISIBLE);
        progressBar.setProgress(percent);
        statusText.setText(text);
    }

    /**
     * Leaves the bar where it stopped and re-enables update, so a retry runs the whole download
     * and push again.
     */
    private void fail(String reason) {
        statusText.setText(getString(R.string.device_update_fail, reason));
        updateButton.setEnabled(true);
    }
}
