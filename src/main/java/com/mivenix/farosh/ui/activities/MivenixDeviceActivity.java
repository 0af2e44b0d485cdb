/*
 * Runs the device-management screen for a recording pen that may be reached through either of two
 * Bluetooth agents: TntAgent, which works with IBleAgent and BleDevice, and SpsAgent, which works
 * with BleDeviceMessage. onCreate reads the devices stored on the user and subscribes to the
 * view-model outputs and to RxBus connection events. onResume and those events feed setDeviceInfo,
 * which picks one of three layouts: an Sps device connected, a Tnt device online, or nothing
 * online. Click and switch handlers send commands to the pen only when a device is online, and a
 * switch is set back when none is. A membership flow runs from bindVerify through showVipDialog
 * and showConfirmVipDialog to devBind, and the storage entry runs from viewModel.checkActive to
 * handleStartLayoutCache or to bindVerifyFromCache.
 */
package com.mivenix.farosh.ui.activities;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnCheckedChanged;
import butterknife.OnClick;

import com.michaelflisar.rxbus2.RxBus;
import com.michaelflisar.rxbus2.RxBusBuilder;
import com.michaelflisar.rxbus2.rx.RxBusMode;
import com.mivenix.farosh.R;
import com.mivenix.farosh.libs.BaseActivity;
import com.mivenix.farosh.libs.CurrentUserType;
import com.mivenix.farosh.libs.RedPlum;
import com.mivenix.farosh.libs.managers.BleAgentManager;
import com.mivenix.farosh.libs.qualifiers.RequiresActivityViewModel;
import com.mivenix.farosh.libs.rx.rxbus.BleAgentStatusEvent;
import com.mivenix.farosh.libs.rx.rxbus.MivenixDeviceUnbindEvent;
import com.mivenix.farosh.libs.rx.rxbus.SpeechDeviceOnlineEvent;
import com.mivenix.farosh.libs.rx.transformers.Transformers;
import com.mivenix.farosh.libs.utils.FaroshUtils;
import com.mivenix.farosh.libs.utils.GsonUtils;
import com.mivenix.farosh.models.BindVerifyParams;
import com.mivenix.farosh.models.BindVerifyResult;
import com.mivenix.farosh.models.DevBindBody;
import com.mivenix.farosh.models.VerifyRes;
import com.mivenix.farosh.ui.toolbars.FaroshToolbar;
import com.mivenix.farosh.ui.views.ConfirmDialog;
import com.mivenix.farosh.ui.views.LoadingDialog;
import com.mivenix.farosh.viewmodels.DeviceViewModel;
import com.lansalix.SpsAgent;
import com.lansalix.pen_sdk.ble.data.BleDeviceMessage;
import com.lansalix.pen_sdk.ble.data.BleDeviceState;
import com.lansalix.pen_sdk.ble.data.BtStatus;
import com.lansalix.pen_sdk.entity.response.DeviceStatsAndMessageRsp;
import com.tencent.bugly.crashreport.CrashReport;
import com.torsatec.penblesdk.Constants;
import com.torsatec.penblesdk.TntAgent;
import com.torsatec.penblesdk.core.IBleAgent;
import com.torsatec.penblesdk.entity.BleDevice;
import com.torsatec.penblesdk.entity.BluetoothStatus;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.concurrent.TimeUnit;

import timber.log.Timber;

/**
 * The annotation names DeviceViewModel.ViewModel; its inputs and outputs, reached through
 * this.viewModel, carry the update check, the activation check, bind verification and the
 * membership bind used below.
 */
@RequiresActivityViewModel(DeviceViewModel.ViewModel.class)
public class MivenixDeviceActivity extends BaseActivity<DeviceViewModel.ViewModel>  {
    @BindView(R.id.toolbar)
    protected FaroshToolbar toolbar;
    @BindView(R.id.device_name)
    protected TextView deviceNameText;
    @BindView(R.id.connectedText)
    protected TextView connectedText;
    /**
     * Serves as both the connect and the disconnect trigger; setDeviceInfo sets it to an enabled
     * "connect" label when nothing is online and to a disabled "connected" label otherwise.
     */
    @BindView(R.id.device_status_button)
    protected Button deviceStatusButton;
    @BindView(R.id.version_name)
    protected TextView versionName;
    /**
     * Shown only when the update check reports a new version and a Tnt device is online; the
     * offline layout hides it again.
     */
    @BindView(R.id.has_new_version_red_dot)
    protected ImageView hasNewVersionRedDot;
    @BindView(R.id.cache_number)
    protected TextView cacheNumber;
    @BindView(R.id.text_battery)
    protected TextView textBattery;
    @BindView(R.id.deviceOnImage)
    protected ImageView deviceOnImage;
    @BindView(R.id.switch_hide_device)
    protected SwitchCompat switchHideDevice;
    @BindView(R.id.recording_device)
    protected ImageView recordingDeviceImage;
    @BindView(R.id.switch_auto_clear)
    protected SwitchCompat switchAutoClear;
    @BindView(R.id.privateTipText)
    protected TextView privateTipText;
    @BindView(R.id.switch_private_setting)
    protected SwitchCompat switchPrivateSetting;
    /**
     * Entry to the membership offer: shown when bind verification returns a bindStatus other than
     * 1, hidden on 1 or after a successful devBind.
     */
    @BindView(R.id.vipLayout)
    protected LinearLayout vipLayout;
    @BindView(R.id.layout_cache)
    protected LinearLayout layoutCache;
    @BindView(R.id.layout_firmware)
    protected LinearLayout layoutFirmware;
    /**
     * setResetPasswordViewState shows this row only for names that isI03 accepts, but the
     * BleDeviceMessage naming path can also make it visible.
     */
    @BindView(R.id.ll_reset_password)
    protected LinearLayout llResetPassword;
    @BindView(R.id.arrowImage)
    protected ImageView arrowImage;
    @BindView(R.id.ll_hide_device)
    protected LinearLayout llHideDevice;
    @BindView(R.id.ll_private_setting)
    protected LinearLayout llPrivateSetting;
    @BindView(R.id.ll_auto_clear)
    protected LinearLayout llAutoClear;

    /**
     * Source of the stored devices, the mobile number, the nickname and the private-setting flag;
     * clearLocalDevice and setDevicePrivacy write changes back through refresh.
     */
    private CurrentUserType currentUserType;
    /**
     * Created on the first showLoading call and reused after that; it stays null until then, which
     * is why disMissLoading checks it.
     */
    private @Nullable
    LoadingDialog loadingDialog;
    /**
     * Set by setDeviceNameText to the name plus the last six serial characters; startHelp and the
     * Sps image choice test this value rather than the displayed text.
     */
    private String deviceName;
    /**
     * Read once in onCreate from the user's extension and not read again later; it supplies the
     * offline name and the serial that a scanned device must match.
     */
    private BleDevice localFaroshDevice;
    /**
     * Also read once in onCreate; when present it hides the LED, privacy and auto-clear rows in
     * the offline layout, and it lets BleDeviceState messages set currentSpsDevice.
     */
    private BleDeviceMessage localSpsDevice;
    /**
     * setDeviceInfo overwrites this with the Sps agent's connected device whenever that agent
     * exists; a non-null value selects the Sps layout.
     */
    private BleDeviceMessage spsDevice = null;
    /**
     * Filled from BleAgentManager.getModelName by setDeviceNameText and passed to the upgrade
     * check and to the update screen; it is null until a device name has been set.
     */
    private String modelName;
    private ConfirmDialog unBindDeviceDialog;
    private ConfirmDialog disConnectDeviceDialog;
    /**
     * The Tnt agent, captured once in onCreate; it may be null, and most uses check for that
     * before calling it.
     */
    private IBleAgent bleAgent;
    /**
     * Set only when a scan event carries a device whose serial equals the stored device's; dePair
     * connects to it directly and otherwise falls back to scanning.
     */
    private BleDevice currentFaroshDevice;
    private BleDeviceMessage currentSpsDevice;
    /**
     * Handle to the single pending 30-second connect timeout; it is disposed on connect, on a new
     * dePair or in onDestroy.
     */
    private Disposable mDelayCheckDisposable;
    /**
     * Counts the storage and battery replies in the Sps path; setDeviceInfo resets it to 0 before
     * asking again.
     */
    private int deviceInfoCount = 0;
    private ConfirmDialog vipConfirmDialog;
    private ConfirmDialog resetPasswordDialog;
    /**
     * Holds the last bind-verify result whose bindStatus was not 1, so that tapping vipLayout can
     * reopen the offer with its times.
     */
    private BindVerifyResult bindVerifyResult;
    /**
     * Fetched lazily from the environment by getPlum.
     */
    private RedPlum plum;

    @SuppressLint("CheckResult")
    @Override
    protected void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The content view must be set before ButterKnife.bind, and binding must happen before any
        // view field is touched, starting with the toolbar just below.
        this.setContentView(R.layout.activity_mivenix_device);
        this.bleAgent = TntAgent.getBleAgent();
        ButterKnife.bind(this);
        this.toolbar.setTitle(R.string.device_manage);
        this.currentUserType = this.environment().currentUser();
        // These stored devices come from the user's extension as it stands now, and later code
        // compares incoming scan results against them.
        this.localFaroshDevice = this.currentUserType.getUser().getExtension().getFaroshBleDevice();
        this.localSpsDevice = this.currentUserType.getUser().getExtension().getSpsBleDevice();

        // When a device is already online this only shows the Tnt battery level (skipped for a Xin
        // device); when none is online it starts a scan through BleAgentManager.
        scanBle();
        // bindToLifecycle ends each of these view-model subscriptions with the activity, so a late
        // result never reaches views after teardown.
        this.viewModel.outputs.deviceUpdateMessageResult()
                .compose(bindToLifecycle())
                .compose(Transformers.observeForUI())
                .subscribe(result -> {
                    // isDeviceOnline is narrower than isAnyDeviceOnline; the dot stays hidden for
                    // an Sps device even when a new version exists.
                    if (result.isHasNew() && BleAgentManager.getInstance().isDeviceOnline()) {
                        hasNewVersionRedDot.setVisibility(View.VISIBLE);
                    } else {
                        hasNewVersionRedDot.setVisibility(View.GONE);
                    }
                });

        // Membership status is asked for at start only when some device is online, because the
        // request uses the manager's serial number and model; the reply arrives in
        // bindVerifyResult below.
        if (BleAgentManager.getInstance().isAnyDeviceOnline()) {
            viewModel.inputs.bindVerify(BindVerifyParams.create(BleAgentManager.getInstance().getSerialNumber(),
                    BleAgentManager.getInstance().getDeviceModel()));
        }

        // Triggered by startLayoutCache; a null result is ignored, cause 2 opens the storage
        // screen checks at once, and any other cause goes through bindVerifyFromCache first.
        this.viewModel.outputs.checkActiveResult()
                .compose(bindToLifecycle())
                .compose(Transformers.observeForUI())
                .subscribe(result -> {
                    Timber.i("checkActiveResult=" + String.valueOf(result));
                    if (result == null) {
                        return;
                    }
                    if (result.cause == 2) {
                        handleStartLayoutCache();
                        return;
                    }
                    viewModel.inputs.bindVerifyFromCache(BindVerifyParams.create(BleAgentManager.getInstance().getSerialNumber(),
                            BleAgentManager.getInstance().getDeviceModel()));
                });

        this.viewModel.outputs.bindVerifyResult()
                .compose(bindToLifecycle())
                .compose(Transformers.observeForUI())
                .subscribe(result -> {
                    // bindStatus 1 hides the membership entry; any other value keeps the result so
                    // vip() can reopen the dialog later.
                    if (result.bindStatus == 1) {
                        vipLayout.setVisibility(View.GONE);
                        return;
                    }
                    bindVerifyResult = result;
                    vipLayout.setVisibility(View.VISIBLE);
                });

        this.viewModel.outputs.bindVerifyFromCacheResult()
                .compose(bindToLifecycle())
                .compose(Transformers.observeForUI())
                .subscribe(result -> {
                    // In the storage path, bindStatus 1 leads to the OTG activation screen with a
                    // VerifyRes built from two zeros; any other status shows the membership dialog
                    // instead.
                    if (result.bindStatus == 1) {
                        VerifyRes verifyRes = new VerifyRes(0, 0L);
                        MivenixOtgActiveActivity.jumpActivity(this, false, verifyRes, null);
                        return;
                    }
                    showVipDialog(result.startTime, result.endTime);
                });

        this.viewModel.outputs.devBindResult()
                .compose(bindToLifecycle())
                .compose(Transformers.observeForUI())
                .subscribe(result -> {
                    // The bind succeeded, so the entry is hidden and a success toast is shown;
                    // nothing here stores the result.
                    vipLayout.setVisibility(View.GONE);
                    Toast.makeText(this.getApplicationContext(), "恭喜，会员领取成功!", Toast.LENGTH_SHORT).show();
                });

        // withBound ends each bus subscription with the activity, and RxBusMode.Main delivers on
        // the main thread, so the handlers may touch views; the overloaded refreshDeviceStatus is
        // picked by the event type.
        RxBusBuilder.create(BleAgentStatusEvent.class)
                .withBound(this)
                .withQueuing(this)
                .withMode(RxBusMode.Main)
                .subscribe(this::refreshDeviceStatus);

        RxBusBuilder.create(BleDeviceState.class)
                .withBound(this)
                .withQueuing(this)
                .withMode(RxBusMode.Main)
                .subscribe(this::refreshDeviceStatus);

        // Any SpeechDeviceOnlineEvent sends the user to MainActivity through the overload that
        // ignores null events.
        RxBusBuilder.create(SpeechDeviceOnlineEvent.class)
                .withBound(this)
                .withQueuing(this)
                .withMode(RxBusMode.Main)
                .subscribe(this::goMainActivity);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The layout is rebuilt on every resume, and setDeviceInfo runs first so that modelName is
        // set before checkUpdate reads it.
        setDeviceInfo();
        checkUpdate();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disposing the pending timer stops its failure toast and setDeviceInfo call from running
        // after the activity is gone.
        if (this.mDelayCheckDisposable != null) {
            this.mDelayCheckDisposable.dispose();
        }
    }

    private void checkUpdate() {
        // The upgrade check needs a connected Tnt device for its version name; with no agent or no
        // connected device nothing is requested.
        if (TntAgent.getBleAgent() == null || TntAgent.getBleAgent().getCurrentConnectedDevice() == null) {
            return;
        }
        viewModel.inputs.mivenixDeviceUpgrade(TntAgent.getBleAgent().getCurrentConnectedDevice().getVersionName(),
                this.modelName);
    }

    private void scanBle() {
        // Three cases: a Xin device online does nothing; another online device shows the Tnt
        // battery level if the agent exists; with none online a scan is started.
        if (BleAgentManager.getInstance().isAnyDeviceOnline()) {
            if (BleAgentManager.getInstance().isDeviceXinOnline()) {
                return;
            }
            if (this.bleAgent != null) {
                checkBattery(bleAgent.getBatteryLevel());
            }
            return;
        }
        BleAgentManager.getInstance().checkScan(this);
    }

    @OnClick(R.id.device_status_button)
    public void dePair() {
        // Tapping while a device is online asks to disconnect; otherwise a device found by an
        // earlier scan is connected with a token tied to the user id.
        if (BleAgentManager.getInstance().isAnyDeviceOnline()) {
            showDisConnectDeviceDialog();
            return;
        }
        if (this.currentFaroshDevice != null) {
            this.showLoading();
            BleAgentManager.getInstance().connectBleDevice(this.currentFaroshDevice,
                    BleAgentManager.getInstance().getToken(this.environment().currentUser().getUser().getUserId()));
        } else {
            // With no matched device yet, the button is disabled as "connecting", a scan starts
            // and the 30-second timeout is armed; a CONNECTED event or a bind message cancels it.
            this.disMissLoading();
            deviceStatusButton.setText("连接中");
            deviceStatusButton.setEnabled(false);
            Toast.makeText(this.getApplicationContext(), "正在扫描连接设备", Toast.LENGTH_SHORT).show();
            scanBle();
            delayCheck();
        }
    }

    private void delayCheck() {
        Timber.d("refreshDeviceStatus::delayCheck");
        if (this.mDelayCheckDisposable != null) {
            this.mDelayCheckDisposable.dispose();
        }
        // Only one 30-second timeout may run at a time, so the previous one is disposed before a
        // new one starts. The timer is cancelled when a connect arrives or the
        // activity is destroyed. If it fires, a failure toast is shown and the status is rebuilt.
        this.mDelayCheckDisposable = Observable.timer(30, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) throws Exception {
                        Timber.d("refreshDeviceStatus::delayCheck  执行");
                        Toast.makeText(MivenixDeviceActivity.this.getApplicationContext(), "连接失败请稍后重试", Toast.LENGTH_SHORT).show();
                        setDeviceInfo();
                    }
                });
    }

    /**
     * Only opens the confirmation dialog; the unbind itself runs when the user confirms.
     */
    @OnClick(2131297116)
    public void unBind() {
        showUnbindDeviceDialog();
    }

    @OnClick(R.id.vipLayout)
    public void vip() {
        // Does nothing until bind verification has returned a non-1 status at least once.
        if (this.bindVerifyResult == null) {
            return;
        }
        showVipDialog(this.bindVerifyResult.startTime, this.bindVerifyResult.endTime);
    }

    /**
     * A single event may carry a connection status, a battery level, a scanned device and a
     * connect failure; each part is handled on its own, in this order.
     */
    private void refreshDeviceStatus(BleAgentStatusEvent event) {
        if (event == null || this.bleAgent == null) {
            return;
        }
        Timber.d("refreshDeviceStatus::BleAgentStatusEvent=" + GsonUtils.toJson(event));

        if (event.getBluetoothStatus() != null) {
            int status = event.getBluetoothStatus().getStatus();
            // On connect the timeout is cancelled and the loading dialog closed before the layout
            // is rebuilt and the update check runs.
            if (status == BluetoothStatus.CONNECTED.getStatus()) {
                if (this.mDelayCheckDisposable != null) {
                    this.mDelayCheckDisposable.dispose();
                }
                disMissLoading();
                Toast.makeText(this.getApplicationContext(), "录音笔已连接", Toast.LENGTH_SHORT).show();
                setDeviceInfo();
                checkUpdate();
            } else if (status == BluetoothStatus.DISCONNECTED.getStatus()) {
                Toast.makeText(this.getApplicationContext(), "录音笔已断开", Toast.LENGTH_SHORT).show();
                setDeviceInfo();
                // After a disconnect, a cleared stored device (as after unbind or a refused
                // handshake) means there is nothing left to manage, so MainActivity is opened.
                if (this.currentUserType.getUser().getExtension().getFaroshBleDevice() == null) {
                    Intent intent = new Intent(this, MainActivity.class);
                    this.startActivity(intent);
                }
            }
        }
        // Only positive levels are passed on; checkBattery drops values above 100 as well.
        if (event.getBattery() > 0) {
            checkBattery(event.getBattery());
        }
        BleDevice device = event.getBleDevice();
        // A scanned device counts only when its serial equals the stored device's serial; it is
        // then kept for dePair and BleAgentManager.scanBle is called.
        if (device != null && this.localFaroshDevice != null) {
            if (TextUtils.equals(device.getSerialNumber(), this.localFaroshDevice.getSerialNumber())) {
                BleAgentManager.getInstance().scanBle();
                this.currentFaroshDevice = device;
            }
        }
        Constants.ConnectBleFailed connectBleFailed = event.getConnectBleFailed();
        if (connectBleFailed != null) {
            this.disMissLoading();
            String message;
            // The failure code picks the toast text; a user refusal also clears both stored
            // devices and leaves for MainActivity, while every other code only shows a message.
            if (connectBleFailed.getErrCode() == Constants.ConnectBleFailed.CONNECT_BLE_FAILED_TIMEOUT.getErrCode()) {
                message = "超时失败，请重试";
            } else if (connectBleFailed.getErrCode() == Constants.ConnectBleFailed.CONNECT_BLE_FAILED_HANDSHAKE_FAIL_DEVICE_RECORDING.getErrCode()) {
                message = getString(R.string.mivenix_recording_error);
            } else if (connectBleFailed.getErrCode() == Constants.ConnectBleFailed.CONNECT_BLE_FAILED_HANDSHAKE_FAIL_USER_REFUSE.getErrCode()) {
                message = "录音笔拒绝了你的请求";
                this.clearLocalDevice();
                this.goMainActivity();
            } else {
                message = "绑定失败，请重试";
            }
            Toast.makeText(this.getApplicationContext(), message, Toast.LENGTH_SHORT).show();
        }
        // Bind verification is requested again after every status event, whatever it carried, so
        // the membership entry follows the current device.
        viewModel.inputs.bindVerify(BindVerifyParams.create(BleAgentManager.getInstance().getSerialNumber(),
                BleAgentManager.getInstance().getDeviceModel()));
    }

    /**
     * The Sps counterpart of the handler above, fed by BleDeviceState events from the bus.
     */
    private void refreshDeviceStatus(BleDeviceState bleDeviceState) {
        if (bleDeviceState == null) {
            return;
        }
        Timber.d("refreshDeviceStatus::bleDeviceState=" + GsonUtils.toJson(bleDeviceState));
        BleDeviceMessage bleDeviceMessage = bleDeviceState.getBleDeviceMessage();
        // A message flagged as coming from a bind is treated as a completed connect: toast, layout
        // rebuild, update check and cancelling the connect timeout.
        if (bleDeviceMessage != null && bleDeviceMessage.isFromBind()) {
            Toast.makeText(this.getApplicationContext(), "录音笔已连接", Toast.LENGTH_SHORT).show();
            setDeviceInfo();
            checkUpdate();
            if (this.mDelayCheckDisposable != null) {
                this.mDelayCheckDisposable.dispose();
            }
        }
        BtStatus btStatus = bleDeviceState.getBtStatus();
        // A CONNECTED status is ignored here; DISCONNECTED rebuilds the layout and may leave for
        // MainActivity, and OFF only rebuilds the layout.
        if (btStatus != null && btStatus != BtStatus.CONNECTED) {
            if (btStatus == BtStatus.DISCONNECTED) {
                // The disconnect toast appears only while the manager still reports a Xin device
                // online.
                if (BleAgentManager.getInstance().isDeviceXinOnline()) {
                    Toast.makeText(this.getApplicationContext(), "录音笔已断开", Toast.LENGTH_SHORT).show();
                }
                setDeviceInfo();
                if (this.currentUserType.getUser().getExtension().getSpsBleDevice() == null) {
                    Intent intent = new Intent(this, MainActivity.class);
                    this.startActivity(intent);
                }
            } else if (btStatus == BtStatus.OFF) {
                setDeviceInfo();
            }
        }
        // Unlike the Tnt path, no serial is compared: any message arriving while a stored Sps
        // device exists is kept and a scan is started.
        if (bleDeviceMessage != null && this.localSpsDevice != null) {
            BleAgentManager.getInstance().scanBle();
            this.currentSpsDevice = bleDeviceMessage;
        }
    }

    /**
     * The numeric resource id is kept as it stands; the handler only opens DevicesSupportActivity.
     */
    @OnClick(2131296619)
    protected void goRoToSupportDevices() {
        Intent intent = new Intent(this, DevicesSupportActivity.class);
        startActivity(intent);
    }

    private void checkBattery(int battery) {
        // Values outside 0..100 leave the battery text as it was, so the -1 passed by
        // setDeviceMessage while waiting for a reply changes nothing.
        if (battery > 100 || battery < 0) {
            return;
        }
        Drawable drawableLeft;
        // The icon switches at 10: a level of 9 shows "9%" with the low-battery icon, while 10
        // shows "10%" with the normal one.
        if (battery >= 10) {
            drawableLeft = getResources().getDrawable(R.drawable.top_battery);
        } else {
            drawableLeft = getResources().getDrawable(R.drawable.top_low_battery);
        }
        this.textBattery.setVisibility(View.VISIBLE);
        this.textBattery.setText(battery + "%");
        this.textBattery.setCompoundDrawablesWithIntrinsicBounds(drawableLeft, null, null, null);
        // setCompoundDrawablePadding takes pixels, so this gap is 4 px whatever the screen
        // density.
        textBattery.setCompoundDrawablePadding(4);
    }

    private void showUnbindDeviceDialog() {
        // Each confirmation dialog is built on first use and reused, so its confirm action is
        // fixed when it is created.
        if (this.unBindDeviceDialog == null) {
            this.unBindDeviceDialog = new ConfirmDialog(this,
                    "您确定要解绑该设备？",
                    v -> unbindDevice());
        }
        this.unBindDeviceDialog.show();
    }

    private void showDisConnectDeviceDialog() {
        if (this.disConnectDeviceDialog == null) {
            this.disConnectDeviceDialog = new ConfirmDialog(this,
                    "您确定要断开该设备？",
                    v -> disconnectDevice());
        }
        this.disConnectDeviceDialog.show();
    }

    //重启app
    private void resetProcess() {
        // Asks ActivityManager to restart the package named by this context.
        ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        manager.restartPackage(getBaseContext().getPackageName());
    }

    private void unbindDevice() {
        // Local state is cleared and the screen left before the pen answers, so the stored devices
        // are gone even when the pen later refuses because it is recording.
        this.clearLocalDevice();
        this.goMainActivity();
        this.getPlum().trackDeviceManageUnbind();

        if (BleAgentManager.getInstance().isDeviceXinOnline()) {
            // For a Xin device the pen's state is read first; a recording pen gets only a toast,
            // and otherwise depair is sent with an empty completion callback.
            SpsAgent.getBleAgent().getDeviceState(deviceStatsRsp -> {
                if (deviceStatsRsp.isRecording()) {
                    // The toast goes through runOnUiThread so it runs on the main thread whatever
                    // thread delivers this callback.
                    runOnUiThread(() -> Toast.makeText(this, getString(R.string.mivenix_recording_error), Toast.LENGTH_SHORT).show());
                } else {
                    SpsAgent.getBleAgent().depair(() -> {

                    });
                }
            });
            return;
        }
        if (this.bleAgent == null) {
            return;
        }
        // The Tnt pen is depaired only when online and not in state 4099. A successful depair is
        // broadcast as MivenixDeviceUnbindEvent.
        if (BleAgentManager.getInstance().isDeviceOnline()) {
            // A failed state read reaches the empty error callback, so no depair is sent and the
            // user sees nothing.
            this.bleAgent.getState(error -> {

            }, getStateRsp -> {
                if (getStateRsp == null) {
                    return;
                }
                Constants.DeviceStatus status = getStateRsp.getState();
                if (status == null) {
                    return;
                }
                // 4099: the pen is recording
                if (getStateRsp.getState().getCode() == 4099L) {
                    runOnUiThread(() -> Toast.makeText(this.getApplicationContext(), getString(R.string.mivenix_recording_error), Toast.LENGTH_SHORT).show());
                } else {
                    this.bleAgent.depair(success -> {
                        if (success) {
                            RxBus.get().send(new MivenixDeviceUnbindEvent());
                        }
                    });
                }
            });
        }
    }

    private void clearLocalDevice() {
        if (this.currentUserType == null) {
            return;
        }
        // take(1) uses one snapshot of the user; both stored devices are set to null and refresh
        // publishes the change.
        this.currentUserType
                .observable()
                .take(1L)
                .compose(this.bindToLifecycle())
                .subscribe(user -> {
                    user.getExtension().setFaroshBleDevice(null);
                    user.getExtension().setSpsBleDevice(null);
                    this.currentUserType.refresh(user);
                });
    }

    /**
     * Bus entry point: a null event is ignored and any other one opens MainActivity.
     */
    private void goMainActivity(SpeechDeviceOnlineEvent event) {
        if (event == null) {
            return;
        }
        this.goMainActivity();
    }

    private void goMainActivity() {
        Intent intent = new Intent(this, MainActivity.class);
        this.startActivity(intent);
    }

    private void disconnectDevice() {
        if (this.bleAgent == null) {
            return;
        }
        // Only the Tnt agent is disconnected here; the result returns as a DISCONNECTED
        // BleAgentStatusEvent handled above.
        this.bleAgent.disconnectBle();
    }

    @OnClick(R.id.layout_cache)
    public void startLayoutCache() {
        // The storage screen needs a device online; otherwise a toast is shown and no activation
        // check is made.
        if (!BleAgentManager.getInstance().isAnyDeviceOnline()) {
            Toast.makeText(this.getApplicationContext(), this.getString(R.string.record_ble_connect_error), Toast.LENGTH_SHORT).show();
            return;
        }
        this.getPlum().trackDeviceManageStorageManage();
        // The answer comes back through checkActiveResult in onCreate, which may call
        // handleStartLayoutCache.
        this.viewModel.checkActive();
    }

    private void handleStartLayoutCache() {
        // For these two models the Sps agent is asked for state; a recording or disk-mode pen gets
        // a toast naming the reason, with recording checked first.
        if (BleAgentManager.getInstance().isDeviceCXRV100Online() || BleAgentManager.getInstance().isDeviceXLXI03Online()) {
            SpsAgent.getBleAgent().getDeviceState(deviceStatsRsp -> {
                if (deviceStatsRsp.isRecording() || deviceStatsRsp.isDisk()) {
                    String message = deviceStatsRsp.isRecording()
                            ? getString(R.string.mivenix_recording_error)
                            : getString(R.string.mivenix_usb_error);
                    runOnUiThread(() -> Toast.makeText(this, message, Toast.LENGTH_SHORT).show());
                } else {
                    Intent intent = new Intent(this, MivenixCacheActivity.class);
                    startActivity(intent);
                }
            });
            return;
        }
        // Every other device goes through the Tnt agent, which is called here without a null
        // check; USB state is checked before recording, and the error callback does nothing.
        TntAgent.getBleAgent().getState(error -> {

        }, getStateRsp -> {
            runOnUiThread(() -> {
                if (getStateRsp == null) {
                    return;
                }
                if (getStateRsp.isUsbState()) {
                    Toast.makeText(this.getApplicationContext(), this.getString(R.string.mivenix_usb_error), Toast.LENGTH_SHORT).show();
                    return;
                }
                Constants.DeviceStatus status = getStateRsp.getState();
                if (status == null) {
                    return;
                }
                // 4099: the pen is recording
                if (status.getCode() == 4099L) {
                    Toast.makeText(this.getApplicationContext(), this.getString(R.string.mivenix_recording_error), Toast.LENGTH_SHORT).show();
                } else {
                    Intent intent = new Intent(this, MivenixCacheActivity.class);
                    this.startActivity(intent);
                }

            });
        });
    }

    @OnClick(R.id.layout_firmware)
    public void checkFirmwareVersion() {
        // The update screen opens when a device is online or when the displayed name matches one
        // of the listed models, so a matching name alone is enough even offline.
        if (BleAgentManager.getInstance().isDeviceOnline() ||
                BleAgentManager.getInstance().isDeviceCXRV100Online() ||
                BleAgentManager.getInstance().isDeviceXLXI03Online() ||
                BleAgentManager.getInstance().isI03(deviceNameText.getText().toString()) ||
                BleAgentManager.getInstance().isXLXI03(deviceNameText.getText().toString()) ||
                BleAgentManager.getInstance().isXD01(deviceNameText.getText().toString()) ||
                BleAgentManager.getInstance().isXD02(deviceNameText.getText().toString()))
            MivenixDeviceUpdateActivity.startActivity(this,
                    this.modelName,
                    BleAgentManager.getInstance().getVersion(),
                    BleAgentManager.getInstance().getSerialNumber());
    }


    @OnClick(2131296581)
    public void startHelp() {
        // Logs the displayed name under a fixed tag each time help is opened.
        Log.i("fsdgasdff", "deviceNameText.getText():" + deviceNameText.getText());
        Intent intent = this.getIntent();
        // Help opens only when the activity has a launching intent.
        if (intent == null) {
            return;
        }
        this.getPlum().trackDeviceManageFAQ();
        // Models are tried in order and the first match wins; the first test uses the displayed
        // text and the rest use deviceName, and a name that matches none opens nothing.
        if (BleAgentManager.getInstance().isI03(deviceNameText.getText().toString()) || BleAgentManager.getInstance().isXLXI03(deviceNameText.getText().toString()))
            WebViewActivity.startActivity(this, "https://help.example/#/mobile/instruction/i03", getString(R.string.device_help_hint));
        else if (BleAgentManager.getInstance().isXD01(deviceName))
            WebViewActivity.startActivity(this, "https://help.example/#/mobile/instruction/xd01", getString(R.string.device_help_hint));
        else if (BleAgentManager.getInstance().isXLXV29(deviceName)) {
            WebViewActivity.startActivity(this, "https://guide.example/#/mobile/instruction/v29", getString(R.string.device_help_hint));
        } else if (BleAgentManager.getInstance().isCXRV100(deviceName))
            WebViewActivity.startActivity(this, "https://guide.example/#/mobile/instruction/rv100", getString(R.string.device_help_hint));

        else if (BleAgentManager.getInstance().isXLXV19(deviceName)) {
            WebViewActivity.startActivity(this, "https://guide.example/#/mobile/instruction/v19", getString(R.string.device_help_hint));
        } else if (BleAgentManager.getInstance().isXLXI02(deviceName)) {
            WebViewActivity.startActivity(this, "https://guide.example/#/mobile/instruction/i02", getString(R.string.device_help_hint));
        } else if (BleAgentManager.getInstance().isXLXV39(deviceName)) {
            Log.i("fsdgasdff", "deviceNameText.getText():" + deviceNameText.getText());
            WebViewActivity.startActivity(this, "https://guide.example/#/mobile/instruction/V39", getString(R.string.device_help_hint));
        }
    }

    @OnCheckedChanged(R.id.switch_hide_device)
    public void onHideSwitchCheck(boolean isChecked) {
        // With no Tnt device online the switch is set back to its previous state and a toast is
        // shown, so it never shows a value the pen did not take.
        if (!BleAgentManager.getInstance().isDeviceOnline()) {
            this.switchHideDevice.setChecked(!isChecked);
            Toast.makeText(this.getApplicationContext(), R.string.record_ble_connect_error, Toast.LENGTH_SHORT).show();
            return;
        }
        // The switch means "hide", so checked turns the LED off: the pen receives the inverse of
        // isChecked.
        this.setDeviceLedStatus(!isChecked);
    }

    private void setDeviceLedStatus(boolean isOpen) {
        // The tracked value is 0 when the LED is turned on and 1 when it is turned off.
        this.getPlum().trackDeviceManageLightOff(isOpen ? 0 : 1);
        if (this.bleAgent != null) {
            this.bleAgent.setLedStatus(isOpen, reqStatus -> {
            }, ledStatusRsp -> {

            });
        }
    }

    @OnCheckedChanged(R.id.switch_private_setting)
    public void onPirvateSettingCheck(boolean isChecked) {
        // Same guard as the hide switch: with no Tnt device online the change is undone and a
        // toast is shown.
        if (!BleAgentManager.getInstance().isDeviceOnline()) {
            this.switchPrivateSetting.setChecked(!isChecked);
            Toast.makeText(this.getApplicationContext(), R.string.record_ble_connect_error, Toast.LENGTH_SHORT).show();
            return;
        }
        this.setDevicePrivacy(isChecked);
    }

    @OnCheckedChanged(R.id.switch_auto_clear)
    public void onAutoClearCheck(boolean isChecked) {
        if (!BleAgentManager.getInstance().isDeviceOnline()) {
            this.switchAutoClear.setChecked(!isChecked);
            Toast.makeText(this.getApplicationContext(), R.string.record_ble_connect_error, Toast.LENGTH_SHORT).show();
            return;
        }
        // The pen receives 1 to turn automatic deletion on and 0 to turn it off.
        this.setAutoClear(isChecked ? 1 : 0);
    }

    private void setDevicePrivacy(boolean on) {
        if (this.bleAgent != null) {
            this.getPlum().trackDeviceManagePrivateSetting(on ? 1 : 0);
            // Tracking fires before the pen answers; when it does, the value the pen reports is
            // written to the user extension, which setDeviceInfo reads to set this switch.
            this.bleAgent.setPrivacy(on, reqSuccess -> {
            }, privacySetRsp -> {
                this.currentUserType.observable()
                        .take(1)
                        .compose(this.bindToLifecycle())
                        .subscribe(user -> {
                            user.getExtension().setPrivateSetting(privacySetRsp.isOnOff());
                            this.currentUserType.refresh(user);
                        });
            });
        }
    }

    private void setAutoClear(int on) {
        if (this.bleAgent != null) {
            this.getPlum().trackDeviceManageAutoClear(on);
            // Both callbacks are empty, so the switch is not corrected if the pen rejects the
            // setting.
            this.bleAgent.setAutoDeleteRecordFile(on, reqSuccess -> {

            }, commonSettingsRsp -> {

            });
        }
    }

    @OnClick(R.id.ll_reset_password)
    public void resetPassword() {
        // Needs a Tnt device online; the dialog is built once, and only its confirm action sends
        // the reset.
        if (!BleAgentManager.getInstance().isDeviceOnline()) {
            Toast.makeText(this.getApplicationContext(), R.string.record_ble_connect_error, Toast.LENGTH_SHORT).show();
            return;
        }
        if (this.resetPasswordDialog == null) {
            this.resetPasswordDialog = new ConfirmDialog(this,
                    "确认要清除录音笔的密码? ",
                    "重置后密码变为000000",
                    v -> resetDevicePassword());
        }
        this.resetPasswordDialog.show();
    }

    private void resetDevicePassword() {
        if (this.bleAgent != null) {
            // Only the response callback shows the success toast, through runOnUiThread; the
            // request callback does nothing.
            this.bleAgent.resetPassword(requestSuccess -> {
                    },
                    resetPasswordRsp -> {
                        runOnUiThread(() -> Toast.makeText(this, "清除成功", Toast.LENGTH_SHORT).show());
                    });
        }
    }

    private void showLoading() {
        // The dialog is created once and shown again on later calls.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
        }
        loadingDialog.show();
    }

    private void disMissLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    @SuppressLint("CheckResult")
    private void setDeviceInfo() {
        // The reply counter starts again from zero for each rebuild, since the Sps branch may
        // issue two new requests.
        deviceInfoCount = 0;
        if (null != SpsAgent.getBleAgent()) {
            spsDevice = SpsAgent.getBleAgent().getCurrentConnectedDevice();
        }
        DeviceStatsAndMessageRsp deviceStatsRsp = null;
        if (null != SpsAgent.getBleAgent()) {
            deviceStatsRsp = SpsAgent.getBleAgent().getDeviceStatsAndMessageRsp();
        }
        // Branch priority: a connected Sps device first, then an online Tnt device, then the
        // offline layout.
        if (spsDevice != null) {
            setDeviceNameText(spsDevice);
            cacheNumber.setVisibility(View.VISIBLE);
            disMissLoading();
            if (deviceStatsRsp != null) {
                // Cached stats supply battery and firmware at once; the firmware string gets a "V"
                // prefix.
                setDeviceMessage(deviceStatsRsp.data.getBattery(), "V" + deviceStatsRsp.data.getFirm_ver());
                Timber.i("setDeviceInfo::getAvailable_storage=" + deviceStatsRsp.data.getAvailable_storage());
                // Available storage is divided by 1024 before being formatted as megabytes, so a
                // value of 4194304 is passed as 4096.
                cacheNumber.setText("剩余可用" + FaroshUtils.getFormatSizeFromMB(deviceStatsRsp.data.getAvailable_storage() / 1024));
                disMissLoading();
            } else {
                // With no cached stats, a loading dialog covers the two separate storage and
                // battery requests; battery is shown as -1 until its reply arrives.
                showLoading();
                setDeviceMessage(-1, "");
                SpsAgent.getBleAgent().getStorage((free, total) -> {
                    cacheNumber.setText("剩余可用" + FaroshUtils.getFormatSizeFromMB(free / 1024));
                    // Either reply increments the counter and closes the loading dialog.
                    deviceInfoCount++;
                    if (deviceInfoCount == 2) {
                        disMissLoading();
                    }
                    disMissLoading();
                });
                SpsAgent.getBleAgent().getBattery((battery, isCharging) -> {
                    checkBattery(battery);
                    deviceInfoCount++;
                    if (deviceInfoCount == 2) {
                        disMissLoading();
                    }
                    disMissLoading();
                });
            }
            // The button is set to the disabled "connected" state in both sub-branches, after the
            // stats are handled.
            deviceStatusButton.setTextSize(14);
            deviceStatusButton.setText("已连接");
            deviceStatusButton.setEnabled(false);
            deviceStatusButton.setVisibility(View.VISIBLE);
        } else if (BleAgentManager.getInstance().isDeviceOnline()) {
            BleDevice device = TntAgent.getBleAgent().getCurrentConnectedDevice();
            setDeviceNameText(device);
            // The storage reply is posted to the view so the text is set on the main thread; the
            // error callback is empty, so a failure leaves the old value.
            bleAgent.getStorage(error -> {

            }, storageRsp -> this.cacheNumber.post(() -> {
                cacheNumber.setVisibility(View.VISIBLE);
                // getFree is divided by 1024 twice before formatting as megabytes, so 2147483648
                // is passed as 2048.
                cacheNumber.setText("剩余可用" + FaroshUtils.getFormatSizeFromMB(storageRsp.getFree() / 1024 / 1024));
            }));
            setDeviceMessage(TntAgent.getBleAgent().getBatteryLevel(), device.getVersionName());

            bleAgent.getLedStatus(reqStatus -> {
            }, ledStatusRsp -> {
                // The hide switch is the inverse of the LED state, matching onHideSwitchCheck.
                runOnUiThread(() -> switchHideDevice.setChecked(!ledStatusRsp.isOnOff()));
            });
            switchPrivateSetting.setChecked(currentUserType.getUser().getExtension().isPrivateSetting());
            // The stored privacy value is sent back to the pen on every rebuild, and the reply
            // writes the pen's value into the user again.
            setDevicePrivacy(currentUserType.getUser().getExtension().isPrivateSetting());

            bleAgent.getAutoDeleteRecordFile(error -> {

            }, commonSettingsRsp -> {
                // Only a value of exactly 1 counts as automatic deletion on.
                runOnUiThread(() -> switchAutoClear.setChecked(commonSettingsRsp.getValue() == 1));
            });
        } else {
            // Offline layout: the off icon and the stored device's name (Tnt preferred) are shown,
            // device details are hidden, and the button becomes an enabled "connect".
            deviceOnImage.setVisibility(View.VISIBLE);
            deviceOnImage.setBackground(getDrawable(R.drawable.ico_off));
            if (this.localFaroshDevice != null) {
                setDeviceNameText(this.localFaroshDevice);
            } else if (this.localSpsDevice != null) {
                setDeviceNameText(this.localSpsDevice);
            }
            deviceStatusButton.setText("连接");
            deviceStatusButton.setTextSize(16);
            hasNewVersionRedDot.setVisibility(View.GONE);
            versionName.setVisibility(View.GONE);
            cacheNumber.setVisibility(View.GONE);
            textBattery.setVisibility(View.GONE);
            deviceStatusButton.setVisibility(View.VISIBLE);
            deviceStatusButton.setEnabled(true);
            connectedText.setVisibility(View.GONE);

            // A stored Sps device hides the LED, privacy and auto-clear rows; with none stored
            // they are shown.
            if (localSpsDevice != null) {
                llHideDevice.setVisibility(View.GONE);
                llPrivateSetting.setVisibility(View.GONE);
                llAutoClear.setVisibility(View.GONE);
            } else {
                llHideDevice.setVisibility(View.VISIBLE);
                llPrivateSetting.setVisibility(View.VISIBLE);
                llAutoClear.setVisibility(View.VISIBLE);
            }

            setResetPasswordViewState();
        }
    }

    /**
     * Shared "connected" presentation for both online branches; it ends with setXinUI, which
     * depends on the name already being on screen.
     */
    private void setDeviceMessage(int battery, String firmVer) {
        deviceStatusButton.setTextSize(14);
        deviceStatusButton.setText("已连接");
        deviceStatusButton.setEnabled(false);
        deviceStatusButton.setVisibility(View.VISIBLE);
        checkBattery(battery);
        versionName.setText(firmVer);
        versionName.setVisibility(View.VISIBLE);
        deviceOnImage.setVisibility(View.VISIBLE);
        deviceOnImage.setBackground(getDrawable(R.drawable.ico_on));
        setXinUI();
    }

    private void setXinUI() {
        boolean isXinOnline = BleAgentManager.getInstance().isDeviceXinOnline();
        // A Xin device hides the LED, privacy and auto-clear rows; any other device shows them.
        llHideDevice.setVisibility(isXinOnline ? View.GONE : View.VISIBLE);
        llPrivateSetting.setVisibility(isXinOnline ? View.GONE : View.VISIBLE);
        llAutoClear.setVisibility(isXinOnline ? View.GONE : View.VISIBLE);
        setResetPasswordViewState();
        if (isXinOnline) {
            versionName.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            // For a Xin device, only these listed models get the arrow and clickable firmware and
            // storage rows; other Xin models see both rows but cannot tap them.
            if (BleAgentManager.getInstance().isCXRV100(deviceNameText.getText().toString()) ||
                    BleAgentManager.getInstance().isI03(deviceNameText.getText().toString()) ||
                    BleAgentManager.getInstance().isXD02(deviceNameText.getText().toString()) ||
                    BleAgentManager.getInstance().isXD01(deviceNameText.getText().toString()) ||
                    BleAgentManager.getInstance().isXLXI03(deviceNameText.getText().toString())) {
                this.arrowImage.setVisibility(View.VISIBLE);
                this.layoutFirmware.setClickable(true);
                this.layoutCache.setClickable(true);
                this.layoutFirmware.setVisibility(View.VISIBLE);
                cacheNumber.setCompoundDrawablesWithIntrinsicBounds(null,
                        null,
                        getDrawable(R.drawable.ic_arrow),
                        null);
            } else {
                this.arrowImage.setVisibility(View.INVISIBLE);
                this.layoutFirmware.setClickable(false);
                this.layoutFirmware.setVisibility(View.VISIBLE);
                this.layoutCache.setClickable(false);
                cacheNumber.setCompoundDrawablesWithIntrinsicBounds(null,
                        null,
                        null,
                        null);
            }

        } else {
            // For non-Xin devices only the firmware row's clickability depends on the model; the
            // storage row keeps its current state.
            if (BleAgentManager.getInstance().isI03(deviceNameText.getText().toString()) ||
                    BleAgentManager.getInstance().isXLXI03(deviceNameText.getText().toString()) ||
                    BleAgentManager.getInstance().isCXRV100(deviceNameText.getText().toString()) ||
                    BleAgentManager.getInstance().isXD01(deviceNameText.getText().toString()) ||
                    BleAgentManager.getInstance().isXD02(deviceNameText.getText().toString())) {
                this.layoutFirmware.setClickable(true);
            } else {
                this.layoutFirmware.setClickable(false);
            }
            this.layoutFirmware.setVisibility(View.VISIBLE);
        }
    }

    private void setDeviceNameText(BleDevice device) {
        if (device == null) {
            return;
        }
        // The shown name is the device name plus the last six serial characters: name "P1" with
        // serial "AB12345678" has an offset of 10 - 6 = 4 and becomes "P1-345678".
        String serialsNumber = device.getSerialNumber();
        if (TextUtils.isEmpty(serialsNumber)) {
            this.deviceName = device.getName();
        } else {
            int off = serialsNumber.length() - 6;
            // A serial shorter than six characters gives a negative offset, so the plain name is
            // used and the case is reported through CrashReport.
            if (off < 0) {
                this.deviceName = device.getName();
                CrashReport.postCatchedException(new Throwable("SerialsNumber error::" + device.toString()));
            } else {
                this.deviceName = device.getName() + "-" + serialsNumber.substring(off);
            }
        }

        deviceNameText.setText(deviceName);
        versionName.setVisibility(View.VISIBLE);
        privateTipText.setText(getString(R.string.device_private_setting_tip));

        // The model tests read the text just set, so they must stay after setText; a name that
        // matches neither group keeps the previous image.
        if (BleAgentManager.getInstance().isI03(deviceNameText.getText().toString()) || BleAgentManager.getInstance().isXLXI03(deviceNameText.getText().toString())) {
            recordingDeviceImage.setBackground(getResources().getDrawable(R.drawable.img_upgrade_device2));
            getPlum().trackDeviceManageDeviceManage("i03");
        } else if (BleAgentManager.getInstance().isXD01(deviceNameText.getText().toString()) || BleAgentManager.getInstance().isXD02(deviceNameText.getText().toString())) {
            recordingDeviceImage.setBackground(getResources().getDrawable(R.drawable.img_xd01));
            getPlum().trackDeviceManageDeviceManage("XD01");
        }
        // modelName comes from the manager, not from the device argument.
        this.modelName = BleAgentManager.getInstance().getModelName();
    }

    private void setDeviceNameText(BleDeviceMessage bleDeviceMessage) {
        if (bleDeviceMessage == null) {
            return;
        }
        // With no serial the name comes from the wrapped BLE device; with a serial it comes from
        // the message itself, using the same last-six-character suffix.
        String serialsNumber = bleDeviceMessage.getSn();
        if (TextUtils.isEmpty(serialsNumber)) {
            this.deviceName = bleDeviceMessage.getBleDevice().getName();
        } else {
            int off = serialsNumber.length() - 6;
            if (off < 0) {
                this.deviceName = bleDeviceMessage.getBleDevice().getName();
                CrashReport.postCatchedException(new Throwable("SerialsNumber error::" + bleDeviceMessage.toString()));
            } else {
                this.deviceName = bleDeviceMessage.getName() + "-" + serialsNumber.substring(off);
            }
        }
        // Names containing this fixed marker are split on a fixed character and the second piece
        // is shown; this branch also skips making the firmware and reset rows visible.
        if (this.deviceName.contains("纽曼智能AI录音笔V39")) {
            String[] s = this.deviceName.split("笔");
            deviceNameText.setText(s[1]);
        } else {
            layoutFirmware.setVisibility(View.VISIBLE);
            llResetPassword.setVisibility(View.VISIBLE);
            deviceNameText.setText(deviceName);
        }

        versionName.setVisibility(View.VISIBLE);
        privateTipText.setText(getString(R.string.device_private_setting_tip));
        // The image and tracking label are chosen from deviceName, which still holds the full name
        // even when the display was shortened above.
        if (BleAgentManager.getInstance().isCXRV100(deviceName)) {
            this.recordingDeviceImage.setBackground(getResources().getDrawable(R.drawable.img_rv100));
            getPlum().trackDeviceManageDeviceManage("RV100");
        } else if (BleAgentManager.getInstance().isXLXV29(deviceName)) {
            this.recordingDeviceImage.setBackground(getResources().getDrawable(R.drawable.img_v29));
            getPlum().trackDeviceManageDeviceManage("V29");
        } else if (BleAgentManager.getInstance().isXLXV19(deviceName)) {
            this.recordingDeviceImage.setBackground(getResources().getDrawable(R.drawable.img_v19_bt));
            getPlum().trackDeviceManageDeviceManage("V19");
        } else if (BleAgentManager.getInstance().isXLXI02(deviceName)) {
            this.recordingDeviceImage.setBackground(getResources().getDrawable(R.drawable.img_i02));
            getPlum().trackDeviceManageDeviceManage("I02");
        } else if (BleAgentManager.getInstance().isXLXI03(deviceName)) {
            this.recordingDeviceImage.setBackground(getResources().getDrawable(R.drawable.img_upgrade_device2));
            getPlum().trackDeviceManageDeviceManage("I03");
        } else if (BleAgentManager.getInstance().isXLXV39(deviceName)) {
            this.recordingDeviceImage.setBackground(getResources().getDrawable(R.drawable.help_s2));
            getPlum().trackDeviceManageDeviceManage("V39");
        }
        this.modelName = BleAgentManager.getInstance().getModelName();
    }

    private void setResetPasswordViewState() {
        // Reads the displayed text, so it must run after setDeviceNameText has filled it.
        if (BleAgentManager.getInstance().isI03(deviceNameText.getText().toString())) {
            llResetPassword.setVisibility(View.VISIBLE);
        } else {
            llResetPassword.setVisibility(View.GONE);
        }
    }

    public RedPlum getPlum() {
        // Fetched from the environment on first use and cached for later calls.
        if (this.plum == null) {
            this.plum = this.environment().redPlum();
        }
        return this.plum;
    }

    private void showConfirmVipDialog(long startTime, long endTime) {
        if (this.currentUserType == null) {
            return;
        }
        String mobile = this.currentUserType.getUser().getExtension().getMobile();
        mobile = formatMobile(mobile);
        String content = "领取后仅当前账号（" + mobile + "）可用，不可取消和转赠";
        // A new dialog is built each time; confirming requests devBind with the manager's serial
        // and model, and the reply arrives in devBindResult.
        vipConfirmDialog = new ConfirmDialog(this,
                "一支录音笔仅可兑换一次会员",
                content,
                v -> {
                    viewModel.inputs.devBind(DevBindBody.create(BleAgentManager.getInstance().getSerialNumber(),
                            BleAgentManager.getInstance().getDeviceModel()));
                    vipConfirmDialog.dismiss();
                });
        vipConfirmDialog.show();

    }

    private String formatMobile(String mobile) {
        Timber.i("showCheckActiveDialog::mobile=" + mobile);
        // An 11-character number is masked in the middle, so "13812345678" becomes "138****5678";
        // any other length, or an empty value, shows the nickname instead.
        if (TextUtils.isEmpty(mobile) || mobile.length() != 11) {
            mobile = this.currentUserType.getUser().getNickName();
        } else {
            mobile = mobile.substring(0, 3) + "****" + mobile.substring(7);
        }
        return mobile;
    }

    private void showVipDialog(long startTime, long endTime) {
        // A plain AlertDialog with a custom view: the get button closes it and opens the
        // confirmation, and cancel only closes it.
        AlertDialog dialog = new AlertDialog.Builder(this).create();
        View dialogView = View.inflate(this, R.layout.dialog_vip, null);
        dialogView.findViewById(R.id.getVipButton).setOnClickListener(v -> {
            dialog.dismiss();
            showConfirmVipDialog(startTime, endTime);
        });
        dialogView.findViewById(R.id.cancelButton).setOnClickListener(v -> {
            dialog.dismiss();
        });
        TextView snText = dialogView.findViewById(R.id.snText);
        // Shows the manager's device flag and serial number so the user can see which pen the
        // offer applies to.
        snText.setText(
                BleAgentManager.getInstance().getDeviceFlag() + " " + BleAgentManager.getInstance().getSerialNumber()
        );

        dialog.setView(dialogView);
        dialog.show();
    }

}
