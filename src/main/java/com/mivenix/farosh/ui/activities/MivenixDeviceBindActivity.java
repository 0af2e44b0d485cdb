/*
 * Walks the user through binding a pen by swapping one step fragment at a time into the container:
 * a check screen, then scanning, waiting, and a success or fail screen. Two kinds of pen are
 * handled side by side. Pen-SDK pens are tracked in device and SpsAgent pens in deviceMessage, and
 * each startWaiting sets one of these and clears the other. That choice decides which bus event
 * handler may end the wait. The waiting flag makes one wait end in a single success or fail
 * screen, and the picked pen and flag are saved across recreation so a retry or late event still
 * finds them.
 */
package com.mivenix.farosh.ui.activities;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.lansalix.SpsAgent;
import com.lansalix.pen_sdk.ble.data.BleDeviceMessage;
import com.lansalix.pen_sdk.ble.data.BleDeviceState;
import com.michaelflisar.rxbus2.RxBusBuilder;
import com.michaelflisar.rxbus2.rx.RxBusMode;
import com.mivenix.farosh.R;
import com.mivenix.farosh.libs.BaseActivity;
import com.mivenix.farosh.libs.RedPlum;
import com.mivenix.farosh.libs.managers.BleAgentManager;
import com.mivenix.farosh.libs.qualifiers.RequiresActivityViewModel;
import com.mivenix.farosh.libs.rx.rxbus.BleAgentStatusEvent;
import com.mivenix.farosh.models.User;
import com.mivenix.farosh.ui.IntentKey;
import com.mivenix.farosh.ui.fragments.FaroshDeviceCheckFragment;
import com.mivenix.farosh.ui.fragments.FaroshDeviceConnectFailFragment;
import com.mivenix.farosh.ui.fragments.FaroshDeviceConnectSuccessFragment;
import com.mivenix.farosh.ui.fragments.FaroshDeviceScanFailFragment;
import com.mivenix.farosh.ui.fragments.FaroshDeviceScanningFragment;
import com.mivenix.farosh.ui.fragments.FaroshDeviceWaitingFragment;
import com.mivenix.farosh.ui.toolbars.FaroshToolbar;
import com.mivenix.farosh.viewmodels.MivenixDeviceBindViewModel;
import com.torsatec.penblesdk.entity.BleDevice;
import com.torsatec.penblesdk.entity.BluetoothStatus;

/**
 * Binds a recorder pen of the type in {@link IntentKey#DEVICE_TYPE}: check → scanning → waiting
 * (the user confirms on the pen) → success or fail. Starts the pen SDK for that type, connects
 * the picked pen with the user's token and saves it in the user's extension once connected.
 */
@RequiresActivityViewModel(MivenixDeviceBindViewModel.ViewModel.class)
public final class MivenixDeviceBindActivity extends BaseActivity<MivenixDeviceBindViewModel.ViewModel> {
    /**
     * Read from the intent, passed to initBle to pick the SDK setup, and copied into every
     * fragment's arguments by withArgs.
     */
    private String deviceType;
    /**
     * Non-null only on the pen-SDK path; the BleAgentStatusEvent handler ignores events while it
     * is null.
     */
    private BleDevice device;
    /**
     * Non-null only on the SpsAgent path; the BleDeviceState handler ignores events while it is
     * null.
     */
    private BleDeviceMessage deviceMessage;
    /**
     * True from showWaiting until the first success or fail, so duplicate or late status events
     * cannot show a second result screen.
     */
    private boolean waiting;
    private RedPlum plum;

    @Override
    protected void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_bind);
        FaroshToolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.bind_device);

        deviceType = getIntent().getStringExtra(IntentKey.DEVICE_TYPE);
        // Runs on every create, including recreation, so the SDK is set up before any scan or
        // connect.
        BleAgentManager.getInstance().initBle(getApplicationContext(), BleAgentManager.appKey, environment(), deviceType);

        // The check fragment is added only on first create; on recreation the fragment manager
        // restores the shown step, and only the fields are reloaded here.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, withArgs(FaroshDeviceCheckFragment.newInstance(), null), "FaroshDeviceCheckFragment")
                    .commit();
        } else {
            device = savedInstanceState.getParcelable("argument_ble_device");
            deviceMessage = savedInstanceState.getParcelable("argument_ble_device_message");
            waiting = savedInstanceState.getBoolean("waiting");
        }

        // Both subscriptions call deviceStatus, and the overload is chosen by event type. Events
        // arrive on the main thread, bound to this activity's lifecycle.
        RxBusBuilder.create(BleAgentStatusEvent.class)
                .withBound(this)
                .withQueuing(this)
                .withMode(RxBusMode.Main)
                .subscribe(this::deviceStatus);
        RxBusBuilder.create(BleDeviceState.class)
                .withBound(this)
                .withQueuing(this)
                .withMode(RxBusMode.Main)
                .subscribe(this::deviceStatus);
    }

    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved so that a retry through startWaiting() after recreation still reconnects the same
        // pen.
        outState.putParcelable("argument_ble_device", device);
        outState.putParcelable("argument_ble_device_message", deviceMessage);
        outState.putBoolean("waiting", waiting);
    }

    public String getDeviceType() {
        return deviceType;
    }

    public BleDevice getDevice() {
        return device;
    }

    public RedPlum getPlum() {
        if (plum == null) {
            plum = environment().redPlum();
        }
        return plum;
    }

    public void startScanning() {
        // Skips the fragment swap once the activity is finishing or destroyed.
        if (isFinishing() || isDestroyed()) {
            return;
        }
        show(withArgs(FaroshDeviceScanningFragment.newInstance(), null), "FaroshDeviceScanningFragment");
        // I03 and XD01 scan through BleAgentManager, and every other type scans through SpsAgent.
        // If that agent is null, the scanning screen shows but no scan starts.
        if (BleAgentManager.getInstance().isI03(deviceType) || BleAgentManager.getInstance().isXD01(deviceType)) {
            BleAgentManager.getInstance().scanBle();
        } else if (SpsAgent.getBleAgent() != null) {
            SpsAgent.getBleAgent().scanBle(this);
        }
    }

    public void stopScan() {
        BleAgentManager.getInstance().stopScan();
    }

    public void startScanFail() {
        if (isFinishing() || isDestroyed()) {
            return;
        }
        stopScan();
        show(withArgs(FaroshDeviceScanFailFragment.newInstance(), null), "FaroshDeviceScanFailFragment");
    }

    /** The picked pen (pen SDK): connect it with the user's token and wait for the user's OK on the pen. */
    public void startWaiting(BleDevice bleDevice) {
        // Records the pen and clears deviceMessage before connecting. showWaiting sets the waiting
        // flag first, so even a fast CONNECTED event passes the check in startConnectSuccess.
        stopScan();
        device = bleDevice;
        deviceMessage = null;
        showWaiting(shortName(bleDevice.getName(), bleDevice.getSerialNumber()));
        BleAgentManager.getInstance().connectBleDevice(bleDevice,
                BleAgentManager.getInstance().getToken(environment().currentUser().getUser().getUserId()));
    }

    /** The picked pen (SpsAgent devices): connect and bind it to the user. */
    public void startWaiting(BleDeviceMessage message) {
        stopScan();
        device = null;
        deviceMessage = message;
        showWaiting(shortName(message.getName(), message.getSn()));
        if (SpsAgent.getBleAgent() != null) {
            SpsAgent.getBleAgent().connectionBLE(message.getBleDevice(), "", environment().currentUser().getUser().getUserId());
        }
    }

    /** Retry after a failed connect: the same pen again. */
    public void startWaiting() {
        // A retry reuses whichever pen was last picked; with neither recorded, it falls back to a
        // fresh scan.
        if (device != null) {
            startWaiting(device);
        } else if (deviceMessage != null) {
            startWaiting(deviceMessage);
        } else {
            startScanning();
        }
    }

    public void startConnectFail(String message) {
        // A failure is ignored unless a wait is in progress, for example a second fail event or
        // one arriving after success.
        if (!waiting || isFinishing() || isDestroyed()) {
            return;
        }
        waiting = false;
        if (deviceMessage != null && SpsAgent.getBleAgent() != null) {
            // a refused link stays open otherwise, and the SDK talks to the first connected pen
            SpsAgent.getBleAgent().disconnectBle();
        }
        Bundle args = new Bundle();
        args.putString("argument_ble_connect_fail_message", message);
        // Both pens are handed to the fail fragment; the one not in use is null.
        args.putParcelable("argument_ble_device", device);
        args.putParcelable("argument_ble_device_message", deviceMessage);
        show(withArgs(FaroshDeviceConnectFailFragment.newInstance(), args), "FaroshDeviceConnectFailFragment");
    }

    private void startConnectSuccess() {
        if (!waiting || isFinishing() || isDestroyed()) {
            return;
        }
        waiting = false;
        User user = environment().currentUser().getUser();
        // A non-null device means a pen-SDK pen; otherwise the stored SpsAgent message is saved as
        // the bound pen.
        if (device != null) {
            user.getExtension().setFaroshBleDevice(device);
        } else {
            user.getExtension().setSpsBleDevice(deviceMessage);
        }
        // Pushes the changed user back so the new binding is kept.
        environment().currentUser().refresh(user);
        show(withArgs(FaroshDeviceConnectSuccessFragment.newInstance(), null), "FaroshDeviceConnectSuccessFragment");
    }

    private void deviceStatus(BleAgentStatusEvent event) {
        if (event == null || device == null) {
            return;
        }
        // CONNECTED is checked first, so an event carrying both a connected status and a failure
        // counts as success.
        if (event.getBluetoothStatus() == BluetoothStatus.CONNECTED) {
            startConnectSuccess();
        } else if (event.getConnectBleFailed() != null) {
            startConnectFail(event.getConnectBleFailed().getErrMsg());
        }
    }

    private void deviceStatus(BleDeviceState state) {
        if (state == null || deviceMessage == null) {
            return;
        }
        BleDeviceMessage message = state.getBleDeviceMessage();
        // Only a message flagged isFromBind ends the wait. It replaces the stored one, so the
        // saved pen carries the data from the bind reply.
        if (message != null && message.isFromBind()) {
            deviceMessage = message;
            startConnectSuccess();
        } else if (state.getErrorMessageRsp() != null) {
            // The error response's content is not read; a fixed message is shown instead.
            startConnectFail("绑定失败，请重试");
        }
    }

    private void showWaiting(String deviceName) {
        waiting = true;
        Bundle args = new Bundle();
        args.putString("DeviceName", deviceName);
        show(withArgs(FaroshDeviceWaitingFragment.newInstance(), args), "FaroshDeviceWaitingFragment");
    }

    /** "name-" and the last six characters of the serial number, or just the name. */
    private static String shortName(String name, String serial) {
        // Example: name "Pen" with serial "AB12345678" (length 10) gives substring(4), "345678",
        // so the result is "Pen-345678". A serial "123" or a null serial gives just "Pen".
        if (serial == null || serial.length() < 6) {
            return name;
        }
        return name + "-" + serial.substring(serial.length() - 6);
    }

    private Fragment withArgs(Fragment fragment, @Nullable Bundle args) {
        // DEVICE_TYPE is always added, overwriting any value already in the bundle. A passed
        // bundle is changed in place.
        Bundle bundle = args == null ? new Bundle() : args;
        bundle.putString(IntentKey.DEVICE_TYPE, deviceType);
        fragment.setArguments(bundle);
        return fragment;
    }

    private void show(Fragment fragment, String tag) {
        // replace keeps a single step fragment in the container. commitAllowingStateLoss lets bus
        // callbacks that arrive after state is saved still swap the screen instead of throwing,
        // though such a swap may not survive recreation.
        getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.slide_in_right, R.anim.fade_out_slide_out_left)
                .replace(R.id.container, fragment, tag)
                .commitAllowingStateLoss();
    }
}
