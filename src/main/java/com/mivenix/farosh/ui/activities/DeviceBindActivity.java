/*
 * Pairs a Bluetooth LE device by scanning for a peripheral that advertises the configured service,
 * connecting to it, reading a device-info record, sending the user's Wi-Fi credentials and then
 * waiting for a status notification. Outgoing and incoming messages share one frame layout: two
 * leading bytes, a two-byte CRC-16 XModem of the content, a two-byte content length, then the
 * content. bleDataWrapper builds these frames, and the install...ResponseData methods reassemble
 * them. Fragments in the container show each step, and those fragments move the flow along through
 * this activity's public methods. Success can come from the device's notification or from the view
 * model's online-device stream.
 */
package com.mivenix.farosh.ui.activities;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Pair;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.clj.fastble.BleManager;
import com.clj.fastble.callback.BleNotifyCallback;
import com.clj.fastble.callback.BleReadCallback;
import com.clj.fastble.callback.BleScanAndConnectCallback;
import com.clj.fastble.callback.BleWriteCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;
import com.clj.fastble.scan.BleScanRuleConfig;
import com.clj.fastble.utils.HexUtil;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.michaelflisar.rxbus2.RxBusBuilder;
import com.mivenix.farosh.R;
import com.mivenix.farosh.libs.BaseActivity;
import com.mivenix.farosh.libs.RedPlum;
import com.mivenix.farosh.libs.managers.BleBluetoothManager;
import com.mivenix.farosh.libs.qualifiers.RequiresActivityViewModel;
import com.mivenix.farosh.libs.rx.transformers.Transformers;
import com.mivenix.farosh.libs.utils.CRC16Util;
import com.mivenix.farosh.libs.utils.TransitionUtils;
import com.mivenix.farosh.models.BleNotifyStatus;
import com.mivenix.farosh.models.DeviceInfo;
import com.mivenix.farosh.models.device.DeviceUtils;
import com.mivenix.farosh.services.mqtt.modles.MqttEvent;
import com.mivenix.farosh.ui.fragments.DeviceBindFailFragment;
import com.mivenix.farosh.ui.fragments.DeviceBindFormFragment;
import com.mivenix.farosh.ui.fragments.DeviceBindPromptFragment;
import com.mivenix.farosh.ui.fragments.DeviceBindScanningFragment;
import com.mivenix.farosh.ui.fragments.DeviceBindSuccessFragment;
import com.mivenix.farosh.ui.fragments.DeviceBindTuneFragment;
import com.mivenix.farosh.ui.fragments.DeviceScanFailFragment;
import com.mivenix.farosh.ui.toolbars.FaroshToolbar;
import com.mivenix.farosh.viewmodels.DeviceBindViewModel;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.UUID;

import timber.log.Timber;

@RequiresActivityViewModel(DeviceBindViewModel.ViewModel.class)
public final class DeviceBindActivity extends BaseActivity<DeviceBindViewModel.ViewModel> implements BleBluetoothManager.BleBluetoothCallBack {
    @BindView(R.id.toolbar)
    FaroshToolbar toolbar;

    /**
     * Service UUID used to filter the scan, to pick the GATT service after connecting, and as the
     * service for both the read and the notify subscription.
     */
    private static final String SERVICE_UUID = "0000aa19-0000-1000-8000-00805f9b34fb";
    private static final String CHARACTERISTIC_WIFI_SSID = "0000a001-0000-1000-8000-00805f9b34fb";
    private static final String CHARACTERISTIC_WIFI_PSK = "0000a002-0000-1000-8000-00805f9b34fb";
    /**
     * Status characteristic whose notifications carry the framed JSON result of the network setup.
     */
    private static final String CHARACTERISTIC_STATUS = "0000c001-0000-1000-8000-00805f9b34fb";
    private static final String CHARACTERISTIC_WIFI_SECURITY = "0000a003-0000-1000-8000-00805f9b34fb";

    private static final String DEVICE_UUID = "585d2a2c-b030-40a8-ada5-0aea220c7b82";
    /**
     * Characteristic read once right after connecting; its framed JSON payload becomes deviceInfo.
     */
    private static final String DEVICE_READ_UUID = "0000b002-0000-1000-8000-00805f9b34fb";
    /**
     * Characteristic that receives the framed credentials JSON; writeWifiInfo matches it by
     * comparing against UUID.toString(), which is lowercase, so this constant must stay lowercase.
     */
    private static final String USERINFO_UUID = "0000b001-0000-1000-8000-00805f9b34fb";


    /**
     * Stays null until a device-info read passes its CRC check, and also stays null if the JSON
     * fails to parse.
     */
    private DeviceInfo deviceInfo;

    /**
     * Notification reassembly state: the declared content length and CRC come from the first
     * frame's header, and the builder collects content until the length is reached.
     * resetNotifyData clears all four.
     */
    private int notifyContentLength;
    private int notifyCRC;
    private StringBuilder notifyBuilder = new StringBuilder();
    private boolean isNotifyFirstFrame = true;

    /**
     * Read reassembly state, with the same roles as the notification fields, cleared by
     * resetReadData.
     */
    private int readContentLength;
    private int readCRC;
    private StringBuilder readBuilder = new StringBuilder();
    private boolean isReadFirstFrame = true;

    private String wifiName;
    private String wifiPassword;

    /**
     * Set by the connect callback and used as the target of every read, notify and write. It stays
     * null until a connection succeeds.
     */
    private BleDevice bleDevice;
    /**
     * The connected GATT service matching SERVICE_UUID; writeWifiInfo does nothing while it is
     * null.
     */
    private BluetoothGattService bluetoothGattService;

    public static final int CONNECT_WIFI_WITHOUT_PASS = 0;
    public static final int CONNECT_WIFI_WITH_PASS = 1;

    /**
     * Request code for the system location-settings screen opened by setLocationService and
     * handled in onActivityResult.
     */
    private static final int REQUEST_CODE_LOCATION_SETTINGS = 2;

    private RedPlum plum;
    /** Success is reported both by the device over Bluetooth and by MQTT when it comes online; it is shown once. */
    private boolean bound;

    @Override
    @SuppressLint("CheckResult")
    protected void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setContentView and ButterKnife.bind must run before the toolbar field is used, since the
        // binding fills that field.
        setContentView(R.layout.activity_device_bind);

        ButterKnife.bind(this);
        toolbar.setTitle(R.string.bind_device);

        // BleManager is configured before anything can start a scan, and the location check may
        // open system settings straight away because scans can find nothing without location
        // enabled.
        initBle();
        checkLocation();

        // When the activity is recreated, the fragment manager restores the current step itself,
        // so the prompt is added only on a fresh start.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.container, DeviceBindPromptFragment.newInstance(), "DeviceBindPromptFragment").commit();
        }

        // MQTT events are forwarded to the view model, queued while the activity is not bound, and
        // the view model reports online devices back through onlineDevice.
        RxBusBuilder.create(MqttEvent.class)
                .withBound(this)
                .withQueuing(this)
                .subscribe(it -> viewModel.inputs.deliverRecordEvent(it));

        // An empty value from onlineDevice is ignored; any non-empty value counts as the device
        // coming online and goes through the same guarded bindSuccess as the Bluetooth path.
        viewModel.onlineDevice()
                .compose(bindToLifecycle())
                .compose(Transformers.observeForUI())
                .subscribe(it -> {
                    if (!TextUtils.isEmpty(it)) {
                        bindSuccess();
                    }
                });

    }

    private void initBle() {
        // Scans only report peripherals that advertise the service UUID; the scan stops after
        // 30000 ms.
        UUID[] serviceUuid = new UUID[2];
        serviceUuid[0] = UUID.fromString("0000aa19-0000-1000-8000-00805f9b34fb");
        serviceUuid[1] = UUID.fromString("0000aa19-0000-1000-8000-00805f9b34fb");

        BleManager.getInstance().init(getApplication());
        BleScanRuleConfig scanRuleConfig = new BleScanRuleConfig.Builder()
                .setServiceUuids(serviceUuid)
                .setScanTimeOut(30000)
                .build();
        BleManager.getInstance().initScanRule(scanRuleConfig);

        // A failed connection is retried once after 5000 ms, a connection attempt times out after
        // 30000 ms, and each read, write or notify operation times out after 5000 ms.
        BleManager.getInstance().enableLog(true)
                .setReConnectCount(1, 5000)
                .setConnectOverTime(30000)
                .setOperateTimeout(5000);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // BleManager is initialised again in every onCreate, so tearing it down here leaves no
        // connection or manager state behind the activity.
        disConnect();
    }

    public void disConnect() {
        //断开连接
        BleManager.getInstance().disconnectAllDevice();
        BleManager.getInstance().destroy();
    }

    /**
     * Returns false until onConnectSuccess has stored a device, so BleManager is never asked about
     * a null device.
     */
    public boolean isConnected() {
        if (bleDevice == null) {
            return false;
        }
        return BleManager.getInstance().isConnected(bleDevice);
    }

    /**
     * Called when the device info has been read, or by startScanning when a connection already
     * exists. The inclusive pop empties the back stack first, so back from the form does not
     * return to the scanning screens.
     */
    public void nextStepForm() {
        if (isFinishing() || isDestroyed()) {
            return;
        }

        getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.slide_in_right, R.anim.fade_out_slide_out_left)
                .replace(R.id.container, DeviceBindFormFragment.newInstance(), "DeviceBindFormFragment")
                .addToBackStack("DeviceBindFormFragment")
                .commit();
    }

    /**
     * Unlike the form, terminal and failure steps, the tune step keeps the existing back stack, so
     * back returns to the previous step.
     */
    public void nextStepTune() {
        if (isFinishing() || isDestroyed()) {
            return;
        }

        getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.slide_in_right, R.anim.fade_out_slide_out_left)
                .replace(R.id.container, DeviceBindTuneFragment.newInstance(), "DeviceBindTuneFragment")
                .addToBackStack("DeviceBindTuneFragment")
                .commit();
    }

    /**
     * Swaps in the scanning screen only and does not start a scan itself. If a device is already
     * connected, the scan step is skipped and the form is shown.
     */
    public void startScanning() {
        if (isFinishing() || isDestroyed()) {
            return;
        }

        if (isConnected()) {
            nextStepForm();
            return;
        }

        getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.slide_in_right, R.anim.fade_out_slide_out_left)
                .replace(R.id.container, DeviceBindScanningFragment.newInstance(), "DeviceBindScanningFragment")
                .addToBackStack("DeviceBindScanningFragment")
                .commit();
    }

    /**
     * Reached from onScanFinished when no device was found while the scanning screen is showing;
     * the back stack is cleared so the failure screen is the only entry.
     */
    private void scanFail() {
        if (isFinishing() || isDestroyed()) {
            return;
        }

        final DeviceScanFailFragment deviceScanFailFragment = DeviceScanFailFragment.newInstance();

        getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.slide_in_right, R.anim.fade_out_slide_out_left)
                .replace(R.id.container, deviceScanFailFragment, "DeviceScanFailFragment")
                .addToBackStack("DeviceScanFailFragment")
                .commit();
    }

    /**
     * The device-reported reason is passed to the failure fragment under the key
     * "argument_ble_fail_msg".
     */
    private void bindFail(String msg) {
        if (isFinishing() || isDestroyed()) {
            return;
        }

        final DeviceBindFailFragment deviceBindFailFragment = DeviceBindFailFragment.newInstance();
        Bundle bundle = new Bundle();
        bundle.putString("argument_ble_fail_msg", msg);
        deviceBindFailFragment.setArguments(bundle);

        getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.slide_in_right, R.anim.fade_out_slide_out_left)
                .replace(R.id.container, deviceBindFailFragment, "DeviceBindFailFragment")
                .addToBackStack("DeviceBindFailFragment")
                .commit();
    }

    /**
     * Both the Bluetooth notification and the MQTT online stream call this, and the bound check
     * lets only the first call swap in the success screen.
     */
    public void bindSuccess() {
        if (isFinishing() || isDestroyed() || bound) {
            return;
        }
        bound = true;

        getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.slide_in_right, R.anim.fade_out_slide_out_left)
                .replace(R.id.container, DeviceBindSuccessFragment.newInstance(), "DeviceBindSuccessFragment")
                .addToBackStack("DeviceBindSuccessFragment")
                .commit();
    }

    /**
     * Returns to the first prompt screen and pushes it on top of the current back stack, which is
     * left as it is.
     */
    public void reset() {
        if (isFinishing() || isDestroyed()) {
            return;
        }

        getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.slide_in_right, R.anim.fade_out_slide_out_left)
                .replace(R.id.container, DeviceBindPromptFragment.newInstance(), "DeviceBindPromptFragment")
                .addToBackStack("DeviceBindPromptFragment")
                .commit();
    }

    /**
     * Builds a JSON object with the fields userId, token, ssid and psk from the current user
     * session and the entered credentials, and sends it to the device as one framed write.
     */
    public void setWifiNameAndPassword(final String wifiName, final String wifiPassword) {
        DeviceBindActivity.this.wifiName = wifiName;
        DeviceBindActivity.this.wifiPassword = wifiPassword;


        JsonObject connectWifiJson = new JsonObject();
        connectWifiJson.addProperty("userId", environment().currentUser().getUser().getUserId());
        connectWifiJson.addProperty("token", environment().currentUser().getAccessToken());
        connectWifiJson.addProperty("ssid", DeviceBindActivity.this.wifiName);
        connectWifiJson.addProperty("psk", DeviceBindActivity.this.wifiPassword);

        writeWifiInfo(connectWifiJson.toString());
    }

    /**
     * There are three outcomes: no adapter shows a toast; a disabled adapter asks the user to turn
     * it on, and onActivityResult calls this method again once it is on; otherwise scanning and
     * connecting start together.
     */
    public void startScan() {
        BluetoothAdapter bluetoothAdapter = BleBluetoothManager.getBluetoothAdapter();
        if (bluetoothAdapter == null) {
            //不支持蓝牙设备
            Toast.makeText(getApplicationContext(), R.string.ble_not_support, Toast.LENGTH_SHORT).show();
            return;
        }

        //检测蓝牙是否打开
        if (!bluetoothAdapter.isEnabled()) {
            BleBluetoothManager.openBlueTooth(this);
            return;
        }

        //扫描并连接
        BleManager.getInstance().scanAndConnect(new MyBleScanAndConnectCallback(this));
    }

    /**
     * Every notification from the status characteristic goes through frame reassembly;
     * subscription success and failure are not acted on.
     */
    private void startNotify() {
        BleManager.getInstance().notify(
                bleDevice,
                SERVICE_UUID,
                CHARACTERISTIC_STATUS,
                new BleNotifyCallback() {

                    @Override
                    public void onNotifySuccess() {
                    }

                    @Override
                    public void onNotifyFailure(BleException exception) {
                    }

                    @Override
                    public void onCharacteristicChanged(byte[] data) {
                        installNotifyResponseData(data);
                    }
                });
    }

    /**
     * Only the first frame carries a header: bytes 2-3 hold the CRC, bytes 4-5 the content length,
     * and bytes 0-1 are skipped unchecked. Later frames are appended as raw content. A first frame
     * shorter than six bytes is dropped so that the header reads stay within bounds. Example:
     * header bytes 5A 5A 12 34 00 1E give a CRC of 0x1234 = 4660 and a length of 0x001E = 30.
     */
    private void installNotifyResponseData(byte[] data) {
        if (data == null || (isNotifyFirstFrame && data.length < 6)) {
            return;
        }

        if (notifyBuilder == null) {
            notifyBuilder = new StringBuilder();
        }

        String frameRes;
        byte[] contentArray;
        if (isNotifyFirstFrame) {
            byte[] frameLengthArray = {data[4], data[5]};
            byte[] crcArray = {data[2], data[3]};

            contentArray = subByte(data, 6, data.length - 6);
            notifyContentLength = Integer.parseInt(binaryToHexString(frameLengthArray), 16);
            notifyCRC = Integer.parseInt(binaryToHexString(crcArray), 16);
            frameRes = new String(contentArray);
            notifyBuilder.append(frameRes);
            isNotifyFirstFrame = false;
        } else {
            frameRes = new String(data);
            notifyBuilder.append(frameRes);
        }

        // Runs after every frame; handleNotifyStatus decides whether the message is complete yet.
        handleNotifyStatus(notifyBuilder.toString());
    }

    /**
     * Uses the same header layout as notifications, except that every frame, not only the first,
     * must be at least six bytes long or it is dropped.
     */
    private void installReadResponseData(byte[] data) {
        if (data == null || data.length < 6) {
            return;
        }

        if (readBuilder == null) {
            readBuilder = new StringBuilder();
        }

        String frameRes;
        byte[] contentArray;

        if (isReadFirstFrame) {
            byte[] frameLengthArray = {data[4], data[5]};
            byte[] crcArray = {data[2], data[3]};

            contentArray = subByte(data, 6, data.length - 6);
            readCRC = Integer.parseInt(binaryToHexString(crcArray), 16);
            readContentLength = Integer.parseInt(binaryToHexString(frameLengthArray), 16);
            frameRes = new String(contentArray);
            readBuilder.append(frameRes);
            isReadFirstFrame = false;
        } else {
            frameRes = new String(data);
            readBuilder.append(frameRes);
        }

        handleReadData(readBuilder.toString());
    }

    private void handleReadData(final String deviceInfoString) {
        if (TextUtils.isEmpty(deviceInfoString)) {
            return;
        }

        // The message counts as complete once the collected content reaches the declared length in
        // bytes, and it is accepted only if its CRC-16 XModem matches the header value.
        if (deviceInfoString.getBytes().length >= readContentLength) {
            int crc = CRC16Util.CRC_XModem(deviceInfoString.getBytes());
            if (readCRC == crc) {
                // State is cleared before parsing, so the next read starts again with a header
                // frame even if the JSON is malformed.
                resetReadData();
                try {
                    Gson gson = new GsonBuilder()
                            .disableHtmlEscaping()
                            .create();
                    deviceInfo = gson.fromJson(deviceInfoString, new TypeToken<DeviceInfo>() {
                    }.getType());
                } catch (Exception ignored) {

                }
                // Moves to the form even when parsing failed, in which case getDataInfo returns
                // null or the earlier value.
                nextStepForm();
            }
        }
    }

    private void resetReadData() {
        readBuilder = null;
        isReadFirstFrame = true;
        readContentLength = 0;
        readCRC = 0;
    }

    private void handleNotifyStatus(final String status) {
        if (TextUtils.isEmpty(status)) {
            return;
        }

        // Completion and CRC checks work the same way as in handleReadData. Until both pass, more
        // frames are awaited and the state is kept.
        if (status.getBytes().length >= notifyContentLength) {
            int crc = CRC16Util.CRC_XModem(status.getBytes());
            if (notifyCRC == crc) {
                resetNotifyData();

                Gson gson = new GsonBuilder()
                        .disableHtmlEscaping()
                        .create();
                try {
                    BleNotifyStatus bleNotifyStatus = gson.fromJson(status, new TypeToken<BleNotifyStatus>() {
                    }.getType());
                    if (bleNotifyStatus == null) {
                        return;
                    }

                    // Only the event "bt_setup_network_status" is handled. A data value of
                    // "success" binds, "processing" keeps waiting, and any other value is treated
                    // as the failure message.
                    if (!TextUtils.equals(bleNotifyStatus.event, "bt_setup_network_status")) {
                        return;
                    }

                    if (TextUtils.equals(bleNotifyStatus.data, "success")) {
                        bindSuccess();
                    } else if (TextUtils.equals(bleNotifyStatus.data, "processing")) {
                        return;
                    } else {
                        //激活失败
                        bindFail(bleNotifyStatus.data);
                    }
                } catch (Exception ignored) {

                }
            }
        }
    }

    private void resetNotifyData() {
        notifyBuilder = null;
        isNotifyFirstFrame = true;
        notifyContentLength = 0;
        notifyCRC = 0;
    }

    /**
     * Called right after connecting, so bleDevice is already set. A failed read is ignored, which
     * leaves the flow on its current screen.
     */
    private void startReadDeviceInfo() {
        BleManager.getInstance().read(
                bleDevice,
                SERVICE_UUID,
                DEVICE_READ_UUID,
                new BleReadCallback() {

                    @Override
                    public void onReadSuccess(byte[] data) {
                        installReadResponseData(data);
                    }

                    @Override
                    public void onReadFailure(BleException exception) {

                    }
                });
    }

    /**
     * Looks up the credentials characteristic in the service found at connect time and writes to
     * each characteristic whose UUID matches.
     */
    private void writeWifiInfo(String wifiInfo) {
        if (bluetoothGattService == null)
            return;
        List<BluetoothGattCharacteristic> mCharList = bluetoothGattService.getCharacteristics();
        for (BluetoothGattCharacteristic characteristic : mCharList) {
            if (characteristic.getUuid().toString().equals(USERINFO_UUID)) {
                write(wifiInfo, bleDevice, characteristic);
            }
        }
    }

    /**
     * The service UUID is taken from the characteristic itself, so the write goes to whichever
     * service owns it. Write failures are not reported to the user.
     */
    private void write(final String message, BleDevice bleDevice, BluetoothGattCharacteristic characteristic) {
        BleManager.getInstance().write(
                bleDevice,
                characteristic.getService().getUuid().toString(),
                characteristic.getUuid().toString(),
                getDataBytes(message),
                new BleWriteCallback() {

                    @Override
                    public void onWriteSuccess(final int current, final int total, final byte[] justWrite) {
                        runOnUiThread(() -> {
                            // The callback reports progress as current of total, and each step is
                            // logged.
                            Timber.e("write success, current: "
                                    + current
                                    + " total: "
                                    + total);
                        });
                    }

                    @Override
                    public void onWriteFailure(final BleException exception) {

                        runOnUiThread(() -> {

                        });
                    }
                });
    }

    @Override
    protected Pair<Integer, Integer> exitTransition() {
        return TransitionUtils.slideInFromLeft();
    }

    public DeviceInfo getDeviceInfo() {
        return deviceInfo;
    }

    /**
     * Static nested class, so the only link to the activity is the weak reference.
     */
    static class MyBleScanAndConnectCallback extends BleScanAndConnectCallback {
        WeakReference<DeviceBindActivity> mActivity;

        MyBleScanAndConnectCallback(DeviceBindActivity activity) {

            this.mActivity = new WeakReference<>(activity);
        }

        @Override
        public void onScanStarted(boolean success) {

        }

        @Override
        public void onScanning(BleDevice bleDevice) {

        }

        @Override
        public void onScanFinished(BleDevice scanResult) {
            DeviceBindActivity deviceBindActivity = mActivity.get();
            // Scan failure is shown only if no device matched and the scanning screen is still in
            // the container; a scan that ends on any other screen is ignored.
            if (scanResult == null && deviceBindActivity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof DeviceBindScanningFragment) {
                deviceBindActivity.scanFail();
            }
        }

        @Override
        public void onStartConnect() {

        }

        @Override
        public void onConnectFail(BleDevice bleDevice, BleException exception) {

        }

        @Override
        public void onConnectSuccess(BleDevice bleDevice, BluetoothGatt gatt, int status) {
            DeviceBindActivity activity = mActivity.get();
            if (activity == null) {
                return;
            }

            // bleDevice has to be stored before starting the read and the notify, because both
            // pass it to BleManager.
            activity.bleDevice = bleDevice;

            // If no service matches SERVICE_UUID, bluetoothGattService stays as it was and a later
            // credentials write does nothing.
            List<BluetoothGattService> bluetoothGattServices = gatt.getServices();
            for (BluetoothGattService service : bluetoothGattServices) {
                if (service.getUuid().toString().equals(SERVICE_UUID)) {
                    activity.bluetoothGattService = service;
                }
            }

            // The device-info read leads to the form, and the notify subscription is already in
            // place before the user submits credentials.
            activity.startReadDeviceInfo();
            activity.startNotify();
        }

        @Override
        public void onDisConnected(boolean isActiveDisConnected, BleDevice bleDevice, BluetoothGatt gatt, int status) {

        }
    }

    /**
     * Converts the framed hex string to raw bytes for the write.
     */
    private byte[] getDataBytes(String messageString) {
        return HexUtil.hexStringToBytes(bleDataWrapper(messageString));
    }

    /**
     * Builds the frame as hex text. Example: for "ab" the content is 2 bytes, so the result is
     * "5a5a" + the four-digit CRC + "0002" + "6162", which is 8 bytes once converted.
     */
    private String bleDataWrapper(String messageString) {
        int dataLength = messageString.getBytes().length;
        //起始位 自定义
        String startBit = Integer.toHexString(0x5A) + Integer.toHexString(0x5A);
        //CRC校验位
        String checkBit = String.format("%04x", CRC16Util.CRC_XModem(messageString.getBytes()));
        //内容长度
        String contentLengthBit = String.format("%04x", dataLength);
        //内容
        String content = str2HexStr(messageString);

        String res = startBit + checkBit + contentLengthBit + content;
        return res;
    }

    /**
     * Hex of the string's bytes in the platform default charset, the same charset used when the
     * CRC and the length are computed.
     */
    public String str2HexStr(String str) {
        byte[] b = str.getBytes();
        String result = bytesToHexString(b);
        return result;
    }

    /**
     * Lowercase hex with two digits per byte: 0x0A gives "a", which is padded to "0a". Returns
     * null for null or empty input.
     */
    private String bytesToHexString(byte[] src) {
        StringBuilder stringBuilder = new StringBuilder();
        if (src == null || src.length <= 0) {
            return null;
        }
        for (int i = 0; i < src.length; i++) {
            int v = src[i] & 0xFF;
            String hv = Integer.toHexString(v);
            if (hv.length() < 2) {
                stringBuilder.append(0);
            }
            stringBuilder.append(hv);
        }
        return stringBuilder.toString();
    }

    /**
     * Uppercase hex with two digits per byte, masking so that negative bytes work: -1 gives "FF".
     * Used to turn two header bytes into a big-endian number through parseInt with radix 16.
     */
    public String binaryToHexString(byte[] bytes) {
        if (bytes == null || bytes.length == 0) {
            return "";
        }

        String hexStr = "0123456789ABCDEF";
        StringBuilder result = new StringBuilder("");
        String hex = "";
        for (byte b : bytes) {
            hex = String.valueOf(hexStr.charAt((b & 0xF0) >> 4));
            hex += String.valueOf(hexStr.charAt(b & 0x0F));
            result.append(hex);
        }

        return result.toString();
    }

    /**
     * Throws if off + length goes past the array; callers guarantee at least six bytes before
     * taking the content after the header.
     */
    public byte[] subByte(byte[] b, int off, int length) {
        byte[] result = new byte[length];
        System.arraycopy(b, off, result, 0, length);
        return result;
    }

    /**
     * The activity passes itself as the callback, so a passed check comes back through
     * checkPermissionSuccess, which starts the scan.
     */
    public void checkBluetoothPermission() {
        BleBluetoothManager.checkBluetoothPermission(this, this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // If the user leaves Bluetooth off, the activity steps back; otherwise the scan that was
        // paused in startScan is retried.
        if (requestCode == BleBluetoothManager.REQUEST_OPEN_BT) {
            if (!BleBluetoothManager.getBluetoothAdapter().isEnabled()) {
                back();
            } else {
                startScan();
            }
        } else if (requestCode == REQUEST_CODE_LOCATION_SETTINGS) {
            // Location still being off only triggers a warning, and the flow goes on anyway.
            if (!DeviceUtils.isLocationEnable(getApplicationContext())) {
                Toast.makeText(getApplicationContext(), "定位服务未开启，可能会搜索不到蓝牙设备", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == BleBluetoothManager.REQUEST_ENABLE_BT) {
            // When permission is granted, the check runs again so that its success callback can
            // start the scan; a denial only shows a toast.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                checkBluetoothPermission();
            } else {
                Toast.makeText(this, "蓝牙权限未开启,请设置", Toast.LENGTH_SHORT).show();
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void back() {
        // The success screen is the last step, so back finishes the activity instead of stepping
        // through the earlier fragments.
        if (getSupportFragmentManager().findFragmentById(R.id.container) instanceof DeviceBindSuccessFragment) {
            finish();
        } else {
            super.back();
        }

    }

    /**
     * Fetched lazily from the environment the first time it is needed, then cached.
     */
    public RedPlum getPlum() {
        if (plum == null) {
            plum = environment().redPlum();
        }

        return plum;
    }

    @Override
    public void checkPermissionSuccess() {
        startScan();
    }

    private void checkLocation() {
        if (!DeviceUtils.isLocationEnable(getApplicationContext())) {
            Toast.makeText(getApplicationContext(), "请先打开定位服务", Toast.LENGTH_SHORT).show();
            setLocationService();
        }
    }

    /**
     * The result comes back to onActivityResult under REQUEST_CODE_LOCATION_SETTINGS.
     */
    private void setLocationService() {
        Intent locationIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        startActivityForResult(locationIntent, REQUEST_CODE_LOCATION_SETTINGS);
    }
}
