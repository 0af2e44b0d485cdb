/*
 * Device-management screen that mirrors a speech device's reported state and turns user actions
 * into view-model inputs. onCreate subscribes to the view-model streams. The online-device stream
 * chooses between offline placeholders and online icons. Device status fills in the name, volume,
 * switches, storage, firmware and battery, then starts the update-message and polling fetches. The
 * update flags gate the controls. onResume publishes a connect event and a status inquiry through
 * MqttManager each time the screen returns, and two online checks coexist: isOnline comes from the
 * online-device stream, while isDeviceOnline reads MqttManager's primary device.
 */
package com.mivenix.farosh.ui.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.appcompat.widget.SwitchCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnCheckedChanged;
import butterknife.OnClick;

import com.mivenix.farosh.R;
import com.mivenix.farosh.libs.BaseActivity;
import com.mivenix.farosh.libs.RedPlum;
import com.mivenix.farosh.libs.qualifiers.RequiresActivityViewModel;
import com.mivenix.farosh.libs.rx.transformers.Transformers;
import com.mivenix.farosh.libs.utils.FaroshUtils;
import com.mivenix.farosh.libs.utils.TransitionUtils;
import com.mivenix.farosh.models.DeviceStatus;
import com.mivenix.farosh.models.DeviceUpdateParam;
import com.mivenix.farosh.models.DeviceUpgradeMessage;
import com.mivenix.farosh.models.UnbindDeviceParams;
import com.mivenix.farosh.services.mqtt.MqttManager;
import com.mivenix.farosh.services.mqtt.modles.MqttEvent;
import com.mivenix.farosh.ui.toolbars.FaroshToolbar;
import com.mivenix.farosh.ui.views.ConfirmDialog;
import com.mivenix.farosh.viewmodels.DeviceViewModel;

@RequiresActivityViewModel(DeviceViewModel.ViewModel.class)
public final class SpeechDeviceActivity extends BaseActivity<DeviceViewModel.ViewModel> {

    @BindView(R.id.toolbar)
    protected FaroshToolbar toolbar;
    @BindView(R.id.device_name)
    protected TextView deviceName;
    @BindView(R.id.version_name)
    protected TextView versionName;
    @BindView(R.id.cache_number)
    protected TextView cacheNumber;
    @BindView(R.id.seek_bar)
    protected AppCompatSeekBar volumeSeekBar;
    @BindView(R.id.mute_switch)
    protected SwitchCompat muteSwitch;
    @BindView(R.id.doa_switch)
    protected SwitchCompat doaSwitch;
    @BindView(R.id.device_status_button)
    protected Button deviceButton;
    @BindView(R.id.layout_cache)
    protected LinearLayout cacheLayout;
    @BindView(R.id.layout_volume)
    protected LinearLayout volumeLayout;
    @BindView(R.id.layout_mute)
    protected LinearLayout muteLayout;
    @BindView(R.id.layout_firmware)
    protected LinearLayout firmwareLayout;
    @BindView(R.id.text_battery)
    protected TextView batteryText;
    @BindView(R.id.deviceOnImage)
    protected ImageView deviceOnImage;
    @BindView(R.id.deviceNewVersionText)
    protected TextView deviceNewVersionText;

    /**
     * Built on the first unbind request and reused for every later one, so the same dialog
     * instance is shown again.
     */
    private ConfirmDialog unBindDeviceDialog;

    /**
     * Latest update-check result; null until deviceUpdateMessageResult emits, and hasUpdate treats
     * null as no update being available.
     */
    private DeviceUpgradeMessage deviceUpdateMessage;

    /**
     * Last status received from notifyDeviceStatus; null until the first one arrives, and setMute
     * and setDoa treat a null status like an offline device.
     */
    private DeviceStatus status;
    /**
     * Storage figures from the last status, with used computed as total minus free; both are
     * forwarded as extras when the cache screen opens.
     */
    private long totalNumber;
    private long usedNumber;

    private RedPlum plum;

    /**
     * Set only by the online-device stream, true when the emitted id is non-empty; the volume bar,
     * both switches and the cache entry check this flag rather than isDeviceOnline.
     */
    private boolean isOnline;

    /**
     * True only when the down-status result reports isForceUpdate equal to 1; while set,
     * deviceUpdate refuses to open the update screen.
     */
    private boolean isForceUpdate;

    /**
     * Lets the first mute callback that merely matches the device's reported state return without
     * sending a command; it is cleared once a callback gets past that check.
     */
    private boolean isMuteFirst = true;

    private boolean isDoaFirst = true;

    @SuppressLint("CheckResult")
    @Override
    protected void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device);
        // Must run after setContentView so the annotated fields resolve against the inflated
        // layout before any of them is touched.
        ButterKnife.bind(this);
        toolbar.setTitle(R.string.device_manage);
        viewModel.inputs.fetchDeviceDownStatus();

        viewModel.outputs.deviceDownStatusResult()
                .compose(bindToLifecycle())
                .compose(Transformers.observeForUI())
                .subscribe(deviceDownStatus -> {
                    // Any value other than 1 clears the flag, so a later result can lift the block
                    // set by an earlier one.
                    isForceUpdate = deviceDownStatus.getIsForceUpdate() == 1;
                });

        // Subscribed without a handler: emitted values are ignored and only the subscription, tied
        // to this activity's lifecycle, has any effect.
        viewModel.outputs.notifyConfig()
                .compose(bindToLifecycle())
                .compose(Transformers.observeForUI())
                .subscribe();

        viewModel.outputs.onlineDevice()
                .compose(bindToLifecycle())
                .compose(Transformers.observeForUI())
                .subscribe(deviceId -> {
                    // TextUtils.isEmpty is true for both null and "", so either clears the fields,
                    // zeroes the volume bar, unchecks both switches and shows the off icon.
                    if (TextUtils.isEmpty(deviceId)) {
                        deviceName.setText(R.string.device_offline);
                        cacheNumber.setText("");
                        volumeSeekBar.setProgress(0);
                        muteSwitch.setChecked(false);
                        doaSwitch.setChecked(false);
                        versionName.setText("");
                        // INVISIBLE rather than GONE keeps the battery text's space in the layout,
                        // so the row does not shift when the device comes back.
                        batteryText.setVisibility(View.INVISIBLE);
                        deviceOnImage.setVisibility(View.VISIBLE);
                        deviceNewVersionText.setVisibility(View.GONE);
                        deviceOnImage.setBackground(getDrawable(R.drawable.ico_off));
                    } else {
                        batteryText.setVisibility(View.VISIBLE);
                        deviceOnImage.setVisibility(View.VISIBLE);
                        deviceOnImage.setBackground(getDrawable(R.drawable.ico_on));
                    }
                    // Recorded after the views are updated; the button label below depends on
                    // MqttManager's primary device instead of this id, so the two can disagree.
                    isOnline = !TextUtils.isEmpty(deviceId);

                    if (!isDeviceOnline()) {
                        deviceButton.setText(R.string.connect);
                    } else {
                        deviceButton.setText(R.string.device_unbind);
                    }
                });
        viewModel.outputs.notifyDeviceStatus()
                .compose(bindToLifecycle())
                .compose(Transformers.observeForUI())
                .subscribe(this::setupDeviceStatus);

        viewModel.outputs.notifyDevicePropertyChanged()
                .compose(bindToLifecycle())
                .compose(Transformers.observeForUI())
                .subscribe(this::devicePropertyChanged);


        // Each emission first stores the flag, then checkUpdating reads it back; a true value
        // replaces the version text with the updating hint, and a false one leaves the text as it
        // was.
        viewModel.outputs.deviceUpdating()
                .compose(bindToLifecycle())
                .compose(Transformers.observeForUI())
                .subscribe(isUpdating -> {
                    setUpdating(isUpdating);
                    checkUpdating(isUpdating());
                });

        viewModel.outputs.deviceUpdateMessageResult()
                .compose(bindToLifecycle())
                .compose(Transformers.observeForUI())
                .subscribe(message -> {
                    this.deviceUpdateMessage = message;
                    // hasUpdate reads the message just stored, so a null message or one without a
                    // new version hides the new-version label.
                    if (hasUpdate()) {
                        deviceNewVersionText.setVisibility(View.VISIBLE);
                    } else {
                        deviceNewVersionText.setVisibility(View.GONE);
                    }
                });


        viewModel.apiError()
                .compose(bindToLifecycle())
                .compose(Transformers.observeForUI())
                .subscribe(error -> {
                    Toast.makeText(this, error.getMessage(), Toast.LENGTH_SHORT).show();
                });


        // Only releasing the thumb sends anything; progress changes during the drag are ignored.
        volumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Uses isOnline from the online-device stream: when offline the bar snaps back to
                // 0 with a toast, otherwise releasing at 35 sends deviceVolume(35).
                if (!isOnline) {
                    Toast.makeText(getApplicationContext(), R.string.device_offline, Toast.LENGTH_SHORT).show();
                    seekBar.setProgress(0);
                } else {
                    viewModel.inputs.deviceVolume(seekBar.getProgress());
                }
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume, not only the first: a connect event and then a device-status
        // inquiry are serialized to JSON and published one after the other.
        MqttEvent mqttEvent = new MqttEvent();
        mqttEvent.assembleConnect();
        MqttManager.getInstance().publishMessage(mqttEvent.toJson());

        MqttEvent statusMqttEvent = new MqttEvent();
        statusMqttEvent.assembleDeviceStatusInquiry();
        MqttManager.getInstance().publishMessage(statusMqttEvent.toJson());

    }

    private void setupDeviceStatus(@NonNull final DeviceStatus status) {
        // Requests update information using the primary device id with this status's firmware and
        // model; the answer comes back through deviceUpdateMessageResult.
        viewModel.inputs.fetchDeviceUpdateMessage(DeviceUpdateParam.create(MqttManager.getInstance().getPrimaryDevice(), status.getFirmware(), status.getModelName()));

        // Kept so that setMute and setDoa can compare switch callbacks with the reported mute
        // value.
        this.status = status;
        deviceName.setText(status.getDeviceName());
        volumeSeekBar.setProgress(status.getVolume());

        // Both switches take the mute value, and setChecked calls their change listeners, so
        // setMute and setDoa run from here too; on a first callback, a state that matches the
        // device is not sent back.
        if (status.getMute() == 1) {
            muteSwitch.setChecked(true);
            doaSwitch.setChecked(true);
        } else {
            muteSwitch.setChecked(false);
            doaSwitch.setChecked(false);
        }

        totalNumber = status.getTotalStorage();
        // For example a total of 8192 with 2048 free gives 6144 used, shown as the two formatted
        // sizes joined by a slash.
        usedNumber = totalNumber - status.getFreeStorage();
        cacheNumber.setText(FaroshUtils.getFormatSizeFromMB(usedNumber) + "/" + FaroshUtils.getFormatSizeFromMB(status.getTotalStorage()));
        versionName.setText(status.getFirmware());

        final int battery = status.getBattery();
        batteryText.setText(battery + "%");
        Drawable drawable;
        // Battery at 10 or above keeps the normal icon; 9 or below switches to the low-battery
        // drawable.
        if (battery >= 10) {
            drawable = getResources().getDrawable(R.drawable.top_battery);
        } else {
            drawable = getResources().getDrawable(R.drawable.top_low_battery);
        }
        batteryText.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
        // Padding in pixels between the battery icon and its percentage text.
        batteryText.setCompoundDrawablePadding(4);

        // Started after the views are filled, with the same firmware and model values that were
        // used for the update request.
        viewModel.inputs.fetchDevicePolling(status.getFirmware(), status.getModelName());

    }

    private void devicePropertyChanged(@NonNull final DeviceStatus status) {
        Toast.makeText(this, status.convertDevicePropertyResponse(), Toast.LENGTH_SHORT).show();
    }

    @OnClick(R.id.device_status_button)
    public void connect() {
        // An update in progress blocks both binding and unbinding; otherwise an empty primary
        // device opens the bind screen and an existing one asks to unbind.
        if (isUpdating()) {
            Toast.makeText(this, "设备升级中，请稍后再试", Toast.LENGTH_SHORT).show();
            return;
        }

        if (!isDeviceOnline()) {
            final Intent intent = new Intent(this, DeviceBindActivity.class);
            startActivity(intent);
        } else {
            showUnbindDeviceDialog();
        }
    }

    @OnClick(R.id.itemImage)
    protected void goRoToSupportDevices() {
        startActivity(new Intent(this, DevicesSupportActivity.class));
    }

    @OnCheckedChanged(R.id.mute_switch)
    protected void setMute(final boolean checked) {
        // Reverting the switch and showing a toast leaves the device untouched when it is offline
        // or no status has been received yet.
        if (!isOnline || status == null) {
            muteSwitch.setChecked(!checked);
            Toast.makeText(getApplicationContext(), R.string.device_offline, Toast.LENGTH_SHORT).show();
            return;
        }

        // Only while isMuteFirst is set does a callback equal to the reported state (mute 1 means
        // checked) return silently; any other first callback clears the flag.
        if (isMuteFirst && checked == (status.getMute() == 1)) {
            return;
        }
        isMuteFirst = false;

        // Checked after isMuteFirst is cleared, so a callback blocked here still ends the
        // first-callback exemption.
        if (isUpdating()) {
            Toast.makeText(this, getString(R.string.device_updating), Toast.LENGTH_SHORT).show();
            return;
        }
        viewModel.inputs.deviceMute(checked);
    }

    // The DOA switch follows the device mute state.
    @OnCheckedChanged(R.id.doa_switch)
    protected void setDoa(final boolean checked) {
        // Same guard and flow as setMute, with its own isDoaFirst flag, and it ends by sending the
        // same mute input.
        if (!isOnline || status == null) {
            doaSwitch.setChecked(!checked);
            Toast.makeText(getApplicationContext(), R.string.device_offline, Toast.LENGTH_SHORT).show();
            return;
        }

        if (isDoaFirst && checked == (status.getMute() == 1)) {
            return;
        }
        isDoaFirst = false;

        if (isUpdating()) {
            Toast.makeText(this, getString(R.string.device_updating), Toast.LENGTH_SHORT).show();
            return;
        }

        viewModel.inputs.deviceMute(checked);
    }

    @OnClick(R.id.layout_cache)
    protected void startDeviceCacheActivity() {
        // Checks isOnline from the stream, unlike deviceUpdate, which checks MqttManager's primary
        // device.
        if (!isOnline) {
            Toast.makeText(getApplicationContext(), R.string.device_offline, Toast.LENGTH_SHORT).show();
            return;
        }

        if (isUpdating()) {
            Toast.makeText(this, getString(R.string.device_updating), Toast.LENGTH_SHORT).show();
            return;
        }

        final Intent intent = new Intent(this, DeviceCacheActivity.class);
        // The formatted "used/total" text is passed along with the raw used and total numbers, so
        // the next screen does not have to reformat them.
        intent.putExtra("com.anewsmy.farosh.intent_cache_number", cacheNumber.getText().toString());
        intent.putExtra("com.mivenix.farosh.intent_cache_used_number", usedNumber);
        intent.putExtra("com.mivenix.farosh.intent_cache_total_number", totalNumber);
        startActivity(intent);
        TransitionUtils.transition(this, TransitionUtils.slideInFromRight());
    }

    @OnClick(R.id.layout_firmware)
    protected void deviceUpdate() {
        // The order of checks decides which toast appears: offline first, then forced update,
        // which blocks even when a new version exists, then no update.
        if (!isDeviceOnline()) {
            Toast.makeText(getApplicationContext(), R.string.device_offline, Toast.LENGTH_SHORT).show();
            return;
        }

        if (isForceUpdate()) {
            Toast.makeText(this, getString(R.string.device_force_updating), Toast.LENGTH_SHORT).show();
            return;
        }

        if (!hasUpdate()) {
            Toast.makeText(this, getString(R.string.device_no_update), Toast.LENGTH_SHORT).show();
            return;
        }

        DeviceUpdateActivity.startActivity(this, deviceUpdateMessage);
    }

    @Override
    protected Pair<Integer, Integer> exitTransition() {
        return TransitionUtils.slideInFromLeft();
    }

    private void setUpdating(final boolean isUpdating) {
        this.isUpdating = isUpdating;
    }

    /**
     * Only sets the updating hint; the firmware text is restored only when a later device status
     * calls setText with the firmware again.
     */
    private void checkUpdating(boolean isUpdating) {
        if (isUpdating) {
            versionName.setText(getString(R.string.device_updating_hint));
        }
    }

    /**
     * Set only from the deviceUpdating stream; connect, the two switches and the cache entry
     * refuse to act while it is true.
     */
    private boolean isUpdating = false;

    private boolean isUpdating() {
        return isUpdating;
    }

    public boolean isForceUpdate() {
        return isForceUpdate;
    }

    /**
     * Fetched lazily from the environment on the first call and cached for later calls.
     */
    public RedPlum getPlum() {
        if (plum == null) {
            plum = environment().redPlum();
        }
        return plum;
    }

    private void showUnbindDeviceDialog() {
        if (unBindDeviceDialog == null) {
            unBindDeviceDialog =
                    new ConfirmDialog(this, "您确定要解绑该设备？", v -> {
                        unbindDevice();
                    });
        }
        unBindDeviceDialog.show();
    }

    private void unbindDevice() {
        // Sends the primary device id and the MQTT client id to the view model, then opens the
        // main screen right away without waiting for a result.
        viewModel.inputs.unbindDevice(UnbindDeviceParams.create(MqttManager.getInstance().getPrimaryDevice(), MqttManager.getInstance().getClientId()));
        final Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
    }

    private boolean isDeviceOnline() {
        // Online here means MqttManager currently holds a non-empty primary device id; the
        // online-device stream plays no part.
        return !TextUtils.isEmpty(MqttManager.getInstance().getPrimaryDevice());
    }

    private boolean hasUpdate() {
        if (deviceUpdateMessage == null) {
            return false;
        }
        return deviceUpdateMessage.isHasNew();
    }

}
