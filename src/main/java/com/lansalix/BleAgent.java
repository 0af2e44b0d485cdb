/*
 * Implements IBleAgent for a recording pen. It scans for the device and connects to it through
 * BleManager, then talks to it by queueing request tasks on CommandRequestExecutorSample. Every
 * reply comes back through one NotifyRunnable, which is created on each successful connection.
 * Each request method stores its caller's callback in a single field and queues a task; the
 * NotifyRunnable's DeviceNotifyAndMessageCallBack later sends the reply to whatever that field
 * holds, and sends connection, bind and error events to the shared BleCallBackListener. Connection
 * state lives in shared fields (GATT handle, command write characteristic, bound device, cached
 * battery and status), while firmware pushes run through one SJOTA instance whose progress is
 * relayed by updateCallBack.
 */
package com.lansalix;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.actions.bluetooth.ota.OTAManager;
import com.actions.ibluz.factory.IBluzDevice;
import com.obralia.sjotakit.SJOTA;
import com.obralia.sjotakit.SJOTAUpdateCallBack;
import com.lansalix.pen_sdk.R;
import com.lansalix.pen_sdk.ble.BleManager;
import com.lansalix.pen_sdk.ble.callback.BleGattCallback;
import com.lansalix.pen_sdk.ble.callback.BleNotifyCallback;
import com.lansalix.pen_sdk.ble.callback.BleScanCallback;
import com.lansalix.pen_sdk.ble.callback.BleWriteCallback;
import com.lansalix.pen_sdk.ble.data.BleDevice;
import com.lansalix.pen_sdk.ble.data.BleDeviceMessage;
import com.lansalix.pen_sdk.ble.data.BleDeviceState;
import com.lansalix.pen_sdk.ble.data.BtStatus;
import com.lansalix.pen_sdk.ble.exception.BleException;
import com.lansalix.pen_sdk.ble.scan.BleScanRuleConfig;
import com.lansalix.pen_sdk.ble.utils.HexUtil;
import com.lansalix.pen_sdk.command.ConnectBleRunnable;
import com.lansalix.pen_sdk.command.NotifyRunnable;
import com.lansalix.pen_sdk.command.OtaPushRunnable;
import com.lansalix.pen_sdk.command.XLXOtaPushRunnable;
import com.lansalix.pen_sdk.command.request.BindUserRequestTask;
import com.lansalix.pen_sdk.command.request.CommandRequestExecutorSample;
import com.lansalix.pen_sdk.command.request.DeleteFileForIdRequestTask;
import com.lansalix.pen_sdk.command.request.DeleteFileRequestTask;
import com.lansalix.pen_sdk.command.request.GetBatteryRequestTask;
import com.lansalix.pen_sdk.command.request.GetDeviceStateAndMessageRequestTask;
import com.lansalix.pen_sdk.command.request.GetDeviceStateRequestTask;
import com.lansalix.pen_sdk.command.request.GetOtaMessageRequestTask;
import com.lansalix.pen_sdk.command.request.GetRecordFilesRequestTask;
import com.lansalix.pen_sdk.command.request.GetStorageRequestTask;
import com.lansalix.pen_sdk.command.request.GetUserMessageRequestTask;
import com.lansalix.pen_sdk.command.request.OtaModeRequestTask;
import com.lansalix.pen_sdk.command.request.RecordRequestTask;
import com.lansalix.pen_sdk.command.request.ResetDeviceRequestTask;
import com.lansalix.pen_sdk.command.request.StopSyncFilesRequestTask;
import com.lansalix.pen_sdk.command.request.SyncFileForIdRequestTask;
import com.lansalix.pen_sdk.command.request.SyncFileRequestTask;
import com.lansalix.pen_sdk.command.request.SyncTimeRequestTask;
import com.lansalix.pen_sdk.core.AgentCallback;
import com.lansalix.pen_sdk.core.IBleAgent;
import com.lansalix.pen_sdk.core.ISyncVoiceData;
import com.lansalix.pen_sdk.entity.BatteryMessage;
import com.lansalix.pen_sdk.entity.BluetoothStatus;
import com.lansalix.pen_sdk.entity.response.DeviceStatsAndMessageRsp;
import com.lansalix.pen_sdk.entity.response.DeviceStatsRsp;
import com.lansalix.pen_sdk.entity.response.ErrorMessageRsp;
import com.lansalix.pen_sdk.entity.response.RecordFileRsp;
import com.lansalix.pen_sdk.entity.response.RecordStartRsp;
import com.lansalix.pen_sdk.entity.response.RecordStopRsp;
import com.lansalix.pen_sdk.enums.ErrorCode;
import com.lansalix.pen_sdk.utils.CRC16Util;

import java.util.HashMap;
import java.util.List;
import java.util.UUID;

public class BleAgent implements IBleAgent {
    /**
     * Service and notify characteristic that startSyncRecord subscribes to through
     * BleManager.notify.
     */
    private static final String SERVICE_UUID = "0000AA00-0000-1000-8000-00805f9b34fb";
    private static final String NOTIFY_UUID = "0000AA01-0000-1000-8000-00805f9b34fb";
    private static final String READANDWRITE_UUID = "0000AA02-0000-1000-8000-00805f9b34fb";
    /**
     * onConnectSuccess matches the command service and write characteristic against
     * UUID.toString(), which gives lowercase hex, so these two values must stay lowercase for the
     * match to succeed.
     */
    public static final String COMMAND_SERVICE_UUID = "0000fff9-0000-1000-8000-00805f9b34fb";
    public static final String COMMAND_CHARACTERISTIC_WRITE_UUID = "0000fffa-0000-1000-8000-00805f9b34fb";
    public static final String COMMAND_CHARACTERISTIC_NOTIFY_UUID = "0000fffb-0000-1000-8000-00805f9b34fb";

    public static final String FILE_SERVICE_UUID_NEW = "0000fffC-0000-1000-8000-00805f9b34fb";
    public static final String FILE_CHARACTERISTIC_WRITE_UUID_NEW = "0000fffD-0000-1000-8000-00805f9b34fb";
    public static final String FILE_CHARACTERISTIC_NOTIFY_UUID_NEW = "0000fffE-0000-1000-8000-00805f9b34fb";

    /**
     * These three hold the same strings as the COMMAND_ constants above.
     */
    public static final String OTG_SERVICE_UUID = "0000fff9-0000-1000-8000-00805f9b34fb";
    public static final String OTG_CHARACTERISTIC_WRITE_UUID = "0000fffa-0000-1000-8000-00805f9b34fb";
    public static final String OTG_CHARACTERISTIC_NOTIFY_UUID = "0000fffb-0000-1000-8000-00805f9b34fb";

    public static final String FILE_SERVICE_UUID = "0000fff6-0000-1000-8000-00805f9b34fb";
    public static final String FILE_CHARACTERISTIC_WRITE_UUID = "0000fff7-0000-1000-8000-00805f9b34fb";
    public static final String FILE_CHARACTERISTIC_NOTIFY_UUID = "0000fff8-0000-1000-8000-00805f9b34fb";

    public static final String AUDIO_SERVICE_UUID = "0000fff3-0000-1000-8000-00805f9b34fb";
    public static final String AUDIO_CHARACTERISTIC_WRITE_UUID = "0000fff4-0000-1000-8000-00805f9b34fb";
    public static final String AUDIO_CHARACTERISTIC_NOTIFY_UUID = "0000fff5-0000-1000-8000-00805f9b34fb";

    public static final long FIRST_FRAME_FLAG = 107105435790640L;

    /**
     * One SJOTA instance serves every firmware push: finishOta clears its adapter, callbacks and
     * target names after a push ends, and the same object is handed to the next OtaPushRunnable.
     */
    private SJOTA ota = new SJOTA();
    private Context context;

    /**
     * Device from the most recent onConnectSuccess. It is not cleared on disconnect, and it is the
     * device the second appFotaPush variant flashes.
     */
    private BleDevice connectBleDevice;

    /**
     * Set by the constructor and setUserId and sent by depair's unbind request; the NotifyRunnable
     * built on connect receives connectionBLE's userId argument instead of this field.
     */
    private long userId;
    /**
     * Reply reader for the current connection: created and started in onConnectSuccess, reset and
     * dropped in onDisConnected, and only reset, not dropped, in depair.
     */
    private NotifyRunnable notifyRunnable;

    /**
     * True from the start of onConnectSuccess until the command write characteristic is found, and
     * for the length of an SJOTA push until updateCallBack sees a code that ends it; read through
     * isInOta.
     */
    private boolean isInOta;

    /**
     * Last values given to updateTime or setTimeZone. They are read only when the next
     * NotifyRunnable is built, so they must be set before connecting to reach that reader.
     */
    private long time;
    private int timeZone;
    /**
     * Cached by the status-and-message reply and dropped whenever setCurrentDevice is given null.
     */
    private DeviceStatsAndMessageRsp deviceStatsAndMessageRsp;
    /**
     * Changed only through setSyncingFile; syncFileStop does nothing while this is false.
     */
    private boolean isSyncingFile;
    private boolean isStartRecordByApp;
    /**
     * True from the SJOTA appFotaPush until finishOta runs.
     */
    private boolean isOtaProcess;

    /**
     * Cached from the most recent battery reply; null, with battery at 0, until the first reply
     * arrives.
     */
    private BatteryMessage currentBatteryMessage;
    /**
     * Handle from the last successful connection, returned by getGatt; it is not cleared on
     * disconnect.
     */
    private BluetoothGatt gatt;
    public static String TAG = BleAgent.class.getName();
    int battery;
    /**
     * Passed to each NotifyRunnable when it is created, so setChannel affects only connections
     * made afterwards.
     */
    private int channel;
    /**
     * Command write characteristic found in onConnectSuccess and passed to every request task;
     * null until a connection exposes it.
     */
    private BluetoothGattCharacteristic cmd_write_characteristic;

    public static final int version = 1;
    public static final int REQUEST_CODE_LOCATION_SETTINGS = 2;//定位设置请求码
    public static final int REQUEST_OPEN_BT = 1002;//打开蓝牙 请求码
    /**
     * checkBluetoothPermission uses this as the request code of the location permission request,
     * so the activity's permission result arrives with this value.
     */
    public static final int REQUEST_ENABLE_BT = 1003;//定位权限请求码

    /**
     * Keeps the application context, so the agent does not hold on to an Activity. The channel is
     * stored first so it is ready for the first connection. The receiver registered here stays
     * registered until destroy runs.
     */
    public BleAgent(Context context, long userId, int channel) {
        Log.i(TAG, "BleAgent::channel=" + channel);
        this.context = context.getApplicationContext();
        this.userId = userId;
        setChannel(channel);
        BleManager.getInstance().init(context.getApplicationContext());
        registerBroadcastReceiver();
    }

    @Override
    public void destroy() {
        // unregisterReceiver removes the receiver from all three filters at once. The
        // IllegalArgumentException it throws when nothing is registered is caught, so a second
        // destroy call only logs.
        try {
            context.unregisterReceiver(stateChangeReceiver);
        } catch (IllegalArgumentException e) {
            Log.i(TAG, "destroy::receiver not registered");
        }
    }

    @Override
    public void setAppKey(String appKey) {

    }

    /**
     * Raw platform scan hook that passes matching advertisements on to SJOTA's own scan handling.
     */
    private ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, final ScanResult result) {
            super.onScanResult(callbackType, result);
            // The scan record is rendered as hex, two characters per byte, so substring(14, 22)
            // below logs bytes 7 to 10 of the record; a record shorter than 11 bytes makes that
            // substring throw.
            String deviceMessage = HexUtil.formatHexString(result.getScanRecord().getBytes());
            String name = result.getDevice().getName();
            Log.i("scanCallback", "scanCallback::result=" + result.getDevice().getName());

            // Only devices whose name contains the fixed marker reach SJOTA. Unnamed devices are
            // stopped by the empty check before contains is called.
            if (!TextUtils.isEmpty(name) && name.contains("RV100")) {
                Log.i("scanCallback", "scanCallback::result=" + result.getDevice().getName() + "——sn=" + deviceMessage.substring(14, 22));
                ota.onScanResult(context, callbackType, result);
            }
        }
    };

    /**
     * Caller's progress listener from appFotaPush; updateCallBack forwards every update to it
     * after updating the OTA flags.
     */
    private SJOTAUpdateCallBack mUpdateCallBack;
    /**
     * Progress listener given to OtaPushRunnable. It reads the code, the message and an optional
     * progress from the map, ends the OTA state on codes 5, 9 and 10, marks OTA as running for any
     * other code, and then forwards the same map to the caller.
     */
    private SJOTAUpdateCallBack updateCallBack = new SJOTAUpdateCallBack() {
        @Override
        public void updateInfo(HashMap info) {

            // Casting the boxed value to int unboxes it, so a map without "code" throws a
            // NullPointerException here. Progress defaults to 0 when its key is absent.
            int code = (int) info.get("code");
            String msg = (String) info.get("msg");
            int progress = 0;

            if (info.containsKey("progress")) {
                progress = (int) info.get("progress");
            }
            Log.i(TAG, msg + "(" + code + "):" + progress + "%");

            // Codes 5, 9 and 10 end the push: isInOta is cleared, and finishOta detaches SJOTA's
            // adapter and callbacks and clears isOtaProcess. For example, code 9 with progress 100
            // clears both flags before the caller's listener sees the update.
            if ((code == 5) || (code == 9) || (code == 10)) {
                isInOta = false;
                finishOta();
                Log.i(TAG, "updateCallBack::" + (connectBleDevice) + "--userId=" + userId);
            } else {
                isInOta = true;
            }

            Log.i("updateInfo::code=", code + "--msg=" + msg + "--progress=" + progress);

            // The caller hears the update only after the flags have changed, so reading isInOta or
            // isOtaProcess inside its listener gives the new values.
            if (mUpdateCallBack != null) {
                mUpdateCallBack.updateInfo(info);
            }
        }
    };

    @Override
    public boolean isSupportedBLE() {
        // Checks only that a default adapter exists; BLE feature support itself is not queried.
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) {
            return false;
        }
        return true;
    }

    @Override
    public boolean isEnableBt() {
        // getDefaultAdapter returns null on hardware without Bluetooth, so callers should check
        // isSupportedBLE first, as scanBle does.
        return BluetoothAdapter.getDefaultAdapter().isEnabled();
    }

    @Override
    public boolean setEnableBt(boolean enable) {
        return false;
    }

    @Override
    public boolean isBtConnected() {
        return false;
    }

    @Override
    public boolean isScanningBle() {
        return false;
    }

    @Override
    public boolean scanBle(Activity activity) {
        // Three gates run in order: location services, adapter presence, adapter enabled. Each
        // failing gate shows a prompt or opens a settings screen and returns false, so the caller
        // must call scanBle again after the user acts. When location is off, the result comes back
        // to the activity with REQUEST_CODE_LOCATION_SETTINGS.
        if (!isLocationEnable(activity)) {
            Toast.makeText(activity.getApplicationContext(), activity.getString(R.string.open_location), Toast.LENGTH_SHORT).show();
            openLocation(activity);
            return false;
        }
        if (!isSupportedBLE()) {
            Toast.makeText(context, R.string.ble_not_support, Toast.LENGTH_SHORT).show();
            return false;
        }
        // This is reached only after isSupportedBLE has confirmed an adapter exists, so isEnableBt
        // cannot hit a null adapter here. The enable request comes back to the activity with
        // REQUEST_OPEN_BT.
        if (!isEnableBt()) {
            openBlueTooth(activity);
            return false;
        }
        UUID[] serviceUuids = new UUID[]{UUID.fromString(SERVICE_UUID), UUID.fromString(SERVICE_UUID)};
        // 3 * 60 * 1000 is 180000 ms, so the scan stops by itself after three minutes.
        BleScanRuleConfig scanRuleConfig = new BleScanRuleConfig.Builder()
                .setScanTimeOut(3 * 60 * 1000)              // 扫描超时时间
                .build();
        BleManager.getInstance().initScanRule(scanRuleConfig);
        // Sets one reconnect attempt 5000 ms after a drop, 30000 ms to connect and 5000 ms for
        // each GATT operation. BleManager is a shared instance, so these settings apply to every
        // later connection made through it.
        BleManager.getInstance()
                .enableLog(true)
                .setReConnectCount(1, 5000)
                .setConnectOverTime(30000)
                .setOperateTimeout(5000);
        // Any running scan is cancelled first and any exception from that is ignored, so a second
        // scanBle call restarts scanning instead of failing.
        try {
            stopScan();
        } catch (Exception e) {

        }
        BleManager.getInstance().scan(new BleScanCallback() {
            @Override
            public void onScanStarted(boolean success) {
            }

            @Override
            public void onScanning(BleDeviceMessage result) {
                Log.i(TAG, "onScanning::name=" + result.getBleDevice().getName());
                // Advertisements without a name are dropped here, so the listener sees only named
                // devices; getCurrentConnectBleDevice applies the same rule to connected devices.
                if (TextUtils.isEmpty(result.getBleDevice().getName())) {
                    return;
                }
                if (bleCallBackListener != null) {
                    bleCallBackListener.onScanning(result);
                }
            }

            @Override
            public void onScanFinished(List<BleDevice> scanResultList) {

            }
        });
        // Returns true once the scan has been requested, whatever onScanStarted later reports.
        return true;
    }

    /**
     * Platform GATT callback that forwards connection, service discovery, notification and MTU
     * events to SJOTA unchanged.
     */
    private BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            super.onConnectionStateChange(gatt, status, newState);
            ota.onConnectionStateChange(gatt, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            super.onServicesDiscovered(gatt, status);
            ota.onServicesDiscovered(gatt, status);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            super.onCharacteristicChanged(gatt, characteristic);
            ota.onCharacteristicChanged(gatt, characteristic);
        }

        @Override
        public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
            super.onMtuChanged(gatt, mtu, status);
            ota.onMtuChanged(gatt, mtu, status);
        }
    };

    /**
     * Callback of the most recent connectionBLE call; each call replaces it.
     */
    private BleGattCallback bleGattCallback;

    @Override
    public void connectionBLE(final BleDevice bleDevice, String appKey, final long userId) {

        // Inside this callback, userId names the method's argument, which shadows the field, so
        // the NotifyRunnable below receives the argument rather than the value from setUserId.
        bleGattCallback = new BleGattCallback() {
            @Override
            public void onStartConnect() {
                Log.i(TAG, "onStartConnect");
            }

            @Override
            public void onConnectFail(final BleDevice bleDevice, BleException exception) {
                Log.i(TAG, "onConnectFail::bleDevice=" + bleDevice.getName() + "--exception=" + exception);
                ErrorCode errorCode;
                // BleException code 100 is reported as CONNECT_OUT_TIME; every other code becomes
                // CONNECT_FAIL.
                if (exception.getCode() == 100) {
                    errorCode = ErrorCode.CONNECT_OUT_TIME;
                } else {
                    errorCode = ErrorCode.CONNECT_FAIL;
                }
                if (bleCallBackListener != null) {
                    bleCallBackListener.errorMessageRsp(ErrorMessageRsp.create(errorCode.getValue()));
                }
            }

            @Override
            public void onConnectSuccess(final BleDevice bleDevice, BluetoothGatt gatt, final int status) {
                // The handle and device are saved before anything else, so getGatt and the second
                // appFotaPush variant see this connection even if a later step throws.
                BleAgent.this.gatt = gatt;
                connectBleDevice = bleDevice;
                Log.i(TAG, "onConnectSuccess------------");
                // isInOta starts true and is cleared only when the command write characteristic is
                // found below, so a device that exposes no such characteristic is reported as
                // being in OTA mode.
                isInOta = true;
                List<BluetoothGattService> services = gatt.getServices();
                // Every characteristic of every service is checked, and when several match, the
                // last one wins. cmd_write_characteristic is not reset beforehand, so with no
                // match it keeps the value it held before.
                for (BluetoothGattService service : services) {
                    Log.i(TAG, "onConnectSuccess::service=" + service.getUuid().toString());
                    List<BluetoothGattCharacteristic> characteristics = service.getCharacteristics();
                    for (BluetoothGattCharacteristic characteristic : characteristics) {
                        String service_uuid = service.getUuid().toString();
                        String characteristic_uuid = characteristic.getUuid().toString();
                        Log.i(TAG, "onConnectSuccess::characteristic_uuid=" + characteristic_uuid);
                        // TextUtils.equals is case-sensitive and UUID.toString gives lowercase,
                        // which is why the constants compared here are lowercase.
                        if (TextUtils.equals(service_uuid, COMMAND_SERVICE_UUID) && TextUtils.equals(characteristic_uuid, COMMAND_CHARACTERISTIC_WRITE_UUID)) {
                            cmd_write_characteristic = characteristic;
                            isInOta = false;
                        }
                    }
                }
                // The OTA check is reported only when a listener has been added.
                if (bleCallBackListener != null) {
                    bleCallBackListener.checkIsOta(isInOta, new BleDeviceMessage(bleDevice));
                }
                // The reader is built after the characteristic search, so it gets this
                // connection's write characteristic along with channel, userId, time and timeZone
                // as they stand at this moment. Its callback sends each reply to the callback
                // field stored by the matching request method, and a null field drops the reply.
                notifyRunnable = new NotifyRunnable(bleDevice, new DeviceNotifyAndMessageCallBack() {
                    @Override
                    public void otaModeRep(boolean isSuccess) {
                        if (setOtaModeCallBack != null) {
                            setOtaModeCallBack.otaModeRep(isSuccess);
                        }
                    }

                    @Override
                    public void deleteFileRep(boolean isDeleteSuccess) {
                        if (deleteFileCallBack != null) {
                            deleteFileCallBack.deleteFileRep(isDeleteSuccess);
                        }
                    }

                    @Override
                    public void getDeviceStatusRep(DeviceStatsRsp deviceStatsRsp) {
                        if (getDeviceStatusCallBack != null) {
                            getDeviceStatusCallBack.getDeviceStatusRep(deviceStatsRsp);
                        }
                    }

                    @Override
                    public void stopRecordStatusRep(boolean isSuccess) {
                        // A failed stop is reported only to the stop callback. The stop callback
                        // is cleared after it fires, so it fires only once per stopRecord call.
                        if (!isSuccess) {
                            if (stopRecordCallBack != null) {
                                stopRecordCallBack.stopRecordStatusRep(false);
                                stopRecordCallBack = null;
                            }
                            return;
                        }
                        // A successful stop also reaches the listener as a record-stop event, and
                        // it does so before the stop callback hears of it.
                        if (bleCallBackListener != null) {
                            bleCallBackListener.deviceOpRecordStop(new RecordStopRsp());
                        }
                        if (stopRecordCallBack != null) {
                            stopRecordCallBack.stopRecordStatusRep(true);
                            stopRecordCallBack = null;
                        }
                    }

                    @Override
                    public void bindSuccess(BleDeviceMessage deviceMessage) {
                        // The bound device becomes currentDevice, so getCurrentConnectedDevice
                        // stays null until a bind reply arrives.
                        setCurrentDevice(deviceMessage);
                        if (bleCallBackListener != null) {
                            bleCallBackListener.bindSuccess(deviceMessage);
                        }
                    }

                    @Override
                    public void getTimeRep(long time) {
                        if (getTimeCallBack != null) {
                            getTimeCallBack.getTimeRep(time);
                        }
                    }

                    @Override
                    public void errorRep(ErrorMessageRsp errorMessageRsp) {
                        if (bleCallBackListener != null) {
                            bleCallBackListener.errorMessageRsp(errorMessageRsp);
                        }
                    }

                    @Override
                    public void unbindDeviceRep() {
                        // An unbind reply goes to both the depair callback and the listener.
                        if (unbindDeviceCallBack != null) {
                            unbindDeviceCallBack.unbindDeviceRep();
                        }
                        if (bleCallBackListener != null) {
                            bleCallBackListener.unBindSuccess();
                        }
                    }

                    @Override
                    public void getBatteryRep(int battery, boolean isCharge) {
                        // The reply is cached before it is forwarded, so getBatteryLevel and
                        // getBatteryMessage return it afterwards.
                        currentBatteryMessage = new BatteryMessage(battery, isCharge);
                        BleAgent.this.battery = battery;
                        if (getBatteryCallBack != null) {
                            getBatteryCallBack.getBatteryRep(battery, isCharge);
                        }
                    }

                    @Override
                    public void getOtaMessageRep(int version) {
                        if (getOtaMessageCallBack != null) {
                            getOtaMessageCallBack.getOtaMessageRep(version);
                        }
                    }

                    @Override
                    public void stopSyncFileStatusRep(boolean isSuccess) {
                        if (stopSyncRecordFileCallBack != null) {
                            stopSyncRecordFileCallBack.stopSyncFileStatusRep(isSuccess);
                        }
                    }

                    @Override
                    public void getDeviceStatusAndMessageRep(DeviceStatsAndMessageRsp deviceStatsAndMessageRsp) {
                        // Cached for getDeviceStatsAndMessageRsp until setCurrentDevice(null)
                        // clears it.
                        BleAgent.this.deviceStatsAndMessageRsp = deviceStatsAndMessageRsp;

                        if (getDeviceStatusAndMessageCallBack != null) {
                            getDeviceStatusAndMessageCallBack.getDeviceStatusAndMessageRep(deviceStatsAndMessageRsp);
                        }
                    }

                    @Override
                    public void getUserMessageRep(long userId) {
                        if (getUserMessageCallBack != null) {
                            getUserMessageCallBack.getUserMessageRep(userId);
                        }
                    }

                    @Override
                    public void getStorageRep(long free, long total) {
                        if (getStorageCallBack != null) {
                            getStorageCallBack.getStorageRep(free, total);
                        }
                    }

                    @Override
                    public void getRecordFileRep(List<RecordFileRsp.Data> dataList) {
                        if (getFileCallBack != null) {
                            getFileCallBack.getRecordFileRep(dataList);
                        }
                    }

                    @Override
                    public void startRecordStatusRep(boolean isSuccess, long sessionId) {
                        if (startRecordCallBack != null) {
                            startRecordCallBack.startRecordStatusRep(isSuccess, sessionId);
                        }
                    }

                    @Override
                    public void startRecordRep(byte[] data, long total) {
                        if (startRecordCallBack != null) {
                            startRecordCallBack.startRecordRep(data, total);
                        }
                    }

                    @Override
                    public void startRecordPcmRep(short[] data, long total) {
                        if (startRecordCallBack != null) {
                            startRecordCallBack.startRecordPcmRep(data, total);
                        }
                    }

                    @Override
                    public void syncFileStatusRep(boolean isSuccess) {
                        if (syncRecordFileCallBack != null) {
                            syncRecordFileCallBack.syncFileStatusRep(isSuccess);
                        }
                    }

                    @Override
                    public void syncFileRep(byte[] data, long total, boolean isTail) {
                        Log.i(TAG, "syncFileRep::" + syncRecordFileCallBack + "--" + isTail);
                        if (syncRecordFileCallBack != null) {
                            syncRecordFileCallBack.syncFileRep(data, total, isTail);
                        }
                    }

                    @Override
                    public void syncFileRep(short[] data, long total, boolean isTail) {
                        if (syncRecordFileCallBack != null) {
                            syncRecordFileCallBack.syncFileRep(data, total, isTail);
                        }
                    }

                }, channel, cmd_write_characteristic, userId, time, timeZone);
                // The reader runs on its own thread. connectBleSuccess is sent right after the
                // thread starts, without waiting for the reader to receive anything.
                new Thread(notifyRunnable).start();
                if (bleCallBackListener != null) {
                    bleCallBackListener.connectBleSuccess(new BleDeviceMessage(bleDevice));
                }
            }

            @Override
            public void onDisConnected(boolean isActiveDisConnected, BleDevice device, BluetoothGatt gatt, int status) {
                // Clearing currentDevice also discards the cached status-and-message reply.
                setCurrentDevice(null);
                // The disconnect is reported only when a listener has been added.
                if (bleCallBackListener != null) {
                    bleCallBackListener.disConnected(new BleDeviceMessage(device));
                }
                // The reader is reset after the listener hears of the disconnect and then dropped,
                // so the next onConnectSuccess builds a fresh one; the null check keeps a second
                // disconnect from touching a dropped reader.
                if (notifyRunnable != null) {
                    notifyRunnable.resetJniSource();
                    notifyRunnable = null;
                }
            }

            @Override
            public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
                super.onConnectionStateChange(gatt, status, newState);
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt gatt, int status) {
                super.onServicesDiscovered(gatt, status);
            }

            @Override
            public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
                super.onCharacteristicChanged(gatt, characteristic);
            }


            @Override
            public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
                super.onMtuChanged(gatt, mtu, status);
            }
        };

        // Each call starts a new ConnectBleRunnable thread and returns at once, so every result
        // arrives through the callback. Two calls in quick succession start two threads, and
        // bleGattCallback keeps only the later callback.
        new Thread(new ConnectBleRunnable(bleDevice, bleGattCallback)).start();
    }

    @Override
    public String getToken() {
        return null;
    }

    @Override
    public String getCurrentConnectedBleMac() {
        return null;
    }

    @Nullable
    @Override
    public BleDeviceMessage getCurrentConnectedDevice() {
        // Set by bind replies and cleared on disconnect, so it is null while a device is connected
        // but not yet bound.
        return currentDevice;
    }

    @Override
    public void disconnectBle() {
        // Disconnects every device BleManager holds, not only the bound one.
        BleManager.getInstance().disconnectAllDevice();
    }

    @Override
    public int getSendFailMaxCount() {
        return 0;
    }

    @Override
    public void setSendFailMaxCount(int count) {

    }

    @Override
    public boolean updateRssi() {
        return false;
    }

    @Override
    public int getBatteryLevel() {
        // Value of the last battery reply, or 0 before any reply.
        return battery;
    }

    @Override
    public boolean isCharging() {
        return false;
    }

    @Override
    public boolean isUsbState() {
        return false;
    }

    @Override
    public int getTimeZone() {
        return timeZone;
    }

    @Override
    public boolean isNewBatteryService() {
        return false;
    }

    @Override
    public boolean setMtu(int mtu) {
        return false;
    }

    /**
     * Callback of the most recent depair call. This field and the other request callback fields
     * below each hold one callback, so a second request of the same kind sent before the reply
     * replaces the first caller's callback. Only stopRecordCallBack is cleared after it fires.
     */
    private UnbindDeviceCallBack unbindDeviceCallBack;

    @Override
    public void depair(final UnbindDeviceCallBack callBack) {
        unbindDeviceCallBack = callBack;
        // Sends the bind task with false and the field userId. getCurrentConnectBleDevice may
        // return null when nothing is connected, and the task is queued anyway.
        CommandRequestExecutorSample.getInstance().enqueue(new BindUserRequestTask(getCurrentConnectBleDevice(), cmd_write_characteristic, userId, false));
        // The reader is reset at once, without waiting for the unbind reply, and it is kept rather
        // than dropped.
        if (notifyRunnable != null) {
            notifyRunnable.resetJniSource();
        }
    }

    private GetDeviceStatusAndMessageCallBack getDeviceStatusAndMessageCallBack;

    @Override
    public void getDeviceStateAndMessage(GetDeviceStatusAndMessageCallBack getDeviceStatusAndMessageCallBack) {
        this.getDeviceStatusAndMessageCallBack = getDeviceStatusAndMessageCallBack;
        CommandRequestExecutorSample.getInstance().enqueue(new GetDeviceStateAndMessageRequestTask(getCurrentConnectBleDevice(), cmd_write_characteristic));
    }

    private GetDeviceStatusCallBack getDeviceStatusCallBack;

    @Override
    public void getDeviceState(GetDeviceStatusCallBack getDeviceStatusCallBack) {
        this.getDeviceStatusCallBack = getDeviceStatusCallBack;
        CommandRequestExecutorSample.getInstance().enqueue(new GetDeviceStateRequestTask(getCurrentConnectBleDevice(), cmd_write_characteristic));
    }

    private StartRecordCallBack startRecordCallBack;

    @Override
    public void startRecord(StartRecordCallBack callBack) {
        // The flag is set before the task is queued, so it stays true even if the device rejects
        // the request. Both the status reply and the audio data replies go to callBack.
        isStartRecordByApp = true;
        startRecordCallBack = callBack;
        CommandRequestExecutorSample.getInstance().enqueue(new RecordRequestTask(true, getCurrentConnectBleDevice(), cmd_write_characteristic));
    }

    @Override
    public void startSyncRecord(AgentCallback.OnRequest request,
                                AgentCallback.OnResponse<RecordStartRsp> response,
                                ISyncVoiceData data) {

        BleDevice bleDevice = getCurrentConnectBleDevice();
        BleManager.getInstance().notify(
                bleDevice,
                SERVICE_UUID,
                NOTIFY_UUID,
                new BleNotifyCallback() {
                    @Override
                    public void onNotifySuccess() {

                    }

                    @Override
                    public void onNotifyFailure(BleException exception) {

                    }

                    @Override
                    public void onCharacteristicChanged(byte[] data) {
                    }
                });
    }

    @Override
    public void startImmediateRecord(AgentCallback.OnRequest request,
                                     AgentCallback.OnResponse<RecordStartRsp> response,
                                     ISyncVoiceData data) {

    }


    private StopRecordCallBack stopRecordCallBack;

    @Override
    public void stopRecord(StopRecordCallBack callBack) {
        stopRecordCallBack = callBack;
        // RecordRequestTask with false asks the device to stop. stopRecordStatusRep clears the
        // stored callback once it has fired.
        CommandRequestExecutorSample.getInstance().enqueue(new RecordRequestTask(false, getCurrentConnectBleDevice(), cmd_write_characteristic));
    }

    /**
     * Offset from the last syncFileStart call, by name or by id, returned by getSyncOffset.
     */
    private long syncOffset;

    private SyncRecordFileCallBack syncRecordFileCallBack;
    private String currentSyncFileName;

    @Override
    public void syncFileStart(String fileName, long offset, SyncRecordFileCallBack syncRecordFileCallBack) {
        Log.i(TAG, "syncFileStart::fileName=" + fileName + "--offset=" + offset);
        // Offset and file name are recorded before queueing; syncFileStop later uses the name to
        // stop this transfer. Data chunks and status arrive through syncRecordFileCallBack.
        syncOffset = offset;
        currentSyncFileName = fileName;
        this.syncRecordFileCallBack = syncRecordFileCallBack;
        CommandRequestExecutorSample.getInstance().enqueue(new SyncFileRequestTask(getCurrentConnectBleDevice(), cmd_write_characteristic, fileName, offset, true));
    }

    @Override
    public void syncFileStart(long id, long offset, SyncRecordFileCallBack syncRecordFileCallBack) {
        Log.i(TAG, "syncFileStart::id=" + id + "--offset=" + offset);
        // Unlike the name variant, this one leaves currentSyncFileName untouched, so a later
        // syncFileStop sends a stop only for a name recorded by the name variant.
        syncOffset = offset;
        this.syncRecordFileCallBack = syncRecordFileCallBack;
        CommandRequestExecutorSample.getInstance().enqueue(new SyncFileForIdRequestTask(getCurrentConnectBleDevice(), cmd_write_characteristic, id, offset, true));
    }

    private StopSyncRecordFileCallBack stopSyncRecordFileCallBack;

    @Override
    public void syncFileStop(StopSyncRecordFileCallBack stopSyncRecordFileCallBack) {
        // Does nothing unless setSyncingFile(true) was called, and the stop callback is stored
        // only after this check.
        if (!isSyncingFile) {
            return;
        }
        this.stopSyncRecordFileCallBack = stopSyncRecordFileCallBack;
        if (!TextUtils.isEmpty(currentSyncFileName)) {
            // The stop reuses SyncFileRequestTask with offset 0 and false. The stored name is then
            // cleared, so a second call sends nothing more.
            CommandRequestExecutorSample.getInstance().enqueue(new SyncFileRequestTask(getCurrentConnectBleDevice(), cmd_write_characteristic, currentSyncFileName, 0, false));
            currentSyncFileName = null;
        }
    }

    @Override
    public void syncFileDel() {

    }

    private GetStorageCallBack getStorageCallBack;

    @Override
    public void getStorage(GetStorageCallBack callBack) {
        // The reply carries free and total space and goes to callBack.
        getStorageCallBack = callBack;
        CommandRequestExecutorSample.getInstance().enqueue(new GetStorageRequestTask(getCurrentConnectBleDevice(), cmd_write_characteristic));
    }

    @Override
    public void clearRecordFile() {

    }

    @Override
    public void resetPassword() {

    }

    @Override
    public void restoreFactorySettings() {

    }

    @Override
    public void appFotaPush(String otaFilePath,SJOTAUpdateCallBack callBack) {
        // Sets the process flag and disconnects every BleManager device before starting the push.
        // The caller's listener is stored before OtaPushRunnable starts, so the first progress
        // update already finds it. The runnable gets updateCallBack, which updates the OTA flags
        // and then forwards to callBack.
        isOtaProcess = true;
        disconnectBle();
        isInOta = true;
        mUpdateCallBack = callBack;
        new Thread(new OtaPushRunnable(context, ota, otaFilePath, updateCallBack)).start();
    }

    @Override
    public void appFotaPush(String otaFilePath, OTAManager.OTAListener otaListener, IBluzDevice.OnDiscoveryListener mOnDiscoveryListener, IBluzDevice.OnConnectionListener mOnConnectionListener) {
        // Flashes connectBleDevice, the device of the last successful connection, which is kept
        // after disconnect. This variant sets neither isInOta nor isOtaProcess.
        new Thread(new XLXOtaPushRunnable(context,connectBleDevice,otaFilePath,otaListener,mOnDiscoveryListener,mOnConnectionListener)).start();
    }

    @Override
    public Boolean isFotaPushing() {

        return null;
    }

    @Override
    public void interruptFotaPush() {

    }

    @Override
    public void getBattStatus() {

    }

    private GetRecordFileCallBack getFileCallBack;

    @Override
    public void getRecordFiles(GetRecordFileCallBack fileCallBack) {
        // The reply delivers the record file list to fileCallBack.
        getFileCallBack = fileCallBack;
        CommandRequestExecutorSample.getInstance().enqueue(new GetRecordFilesRequestTask(getCurrentConnectBleDevice(), cmd_write_characteristic));
    }

    private DeleteFileCallBack deleteFileCallBack;

    @Override
    public void deleteFile(String fileName, DeleteFileCallBack deleteFileCallBack) {
        // Both deleteFile variants share one callback field, so if a delete by name and a delete
        // by id are pending together, both results go to the later caller.
        this.deleteFileCallBack = deleteFileCallBack;
        CommandRequestExecutorSample.getInstance().enqueue(new DeleteFileRequestTask(getCurrentConnectBleDevice(), cmd_write_characteristic, fileName));
    }

    @Override
    public void deleteFile(long id, DeleteFileCallBack deleteFileCallBack) {
        this.deleteFileCallBack = deleteFileCallBack;
        CommandRequestExecutorSample.getInstance().enqueue(new DeleteFileForIdRequestTask(getCurrentConnectBleDevice(), cmd_write_characteristic, id));
    }

    private GetOtaMessageCallBack getOtaMessageCallBack;

    @Override
    public void getOtaMessage(GetOtaMessageCallBack getOtaMessageCallBack) {
        this.getOtaMessageCallBack = getOtaMessageCallBack;
        CommandRequestExecutorSample.getInstance().enqueue(new GetOtaMessageRequestTask(getCurrentConnectBleDevice(), cmd_write_characteristic));
    }

    private GetBatteryCallBack getBatteryCallBack;

    @Override
    public void getBattery(GetBatteryCallBack callBack) {
        // The reply updates the cached battery values before reaching callBack.
        getBatteryCallBack = callBack;
        CommandRequestExecutorSample.getInstance().enqueue(new GetBatteryRequestTask(getCurrentConnectBleDevice(), cmd_write_characteristic));
    }

    @Override
    public void updateTime(long time, int timeZone) {
        // Only stores the values. They reach the device when the next NotifyRunnable is built in
        // onConnectSuccess.
        this.time = time;
        this.timeZone = timeZone;
    }

    @Override
    public void updateTime(BleDevice bleDevice, long time, int timeZone) {
        // The values are stored even when bleDevice is null. A time sync is queued only for a
        // non-null device, using the current command characteristic.
        this.time = time;
        this.timeZone = timeZone;
        if (bleDevice == null) {
            return;
        }
        Log.i(TAG, "updateTime::time=" + time + "--timeZone=" + timeZone);
        CommandRequestExecutorSample.getInstance().enqueue(new SyncTimeRequestTask(bleDevice, cmd_write_characteristic, time, timeZone));
    }

    @Override
    public void stopSyncFiles() {
        CommandRequestExecutorSample.getInstance().enqueue(new StopSyncFilesRequestTask(getCurrentConnectBleDevice(), cmd_write_characteristic));
    }

    @Override
    public BatteryMessage getBatteryMessage() {
        return currentBatteryMessage;
    }

    @Override
    public void resetSetting() {
        // Queues a device reset; no reply callback is stored for it.
        CommandRequestExecutorSample.getInstance().enqueue(new ResetDeviceRequestTask(getCurrentConnectBleDevice(), cmd_write_characteristic));
    }

    private GetUserMessageCallBack getUserMessageCallBack;

    @Override
    public void getUserMessage(GetUserMessageCallBack getUserMessageCallBack) {
        this.getUserMessageCallBack = getUserMessageCallBack;
        CommandRequestExecutorSample.getInstance().enqueue(new GetUserMessageRequestTask(getCurrentConnectBleDevice(), cmd_write_characteristic));
    }

    private GetTimeCallBack getTimeCallBack;

    private SetOtaModeCallBack setOtaModeCallBack;

    @Override
    public void setOtaMode(SetOtaModeCallBack callBack, int mode) {
        // mode is passed to OtaModeRequestTask unchanged, and the reply reports success to
        // callBack.
        setOtaModeCallBack = callBack;
        CommandRequestExecutorSample.getInstance().enqueue(new OtaModeRequestTask(getCurrentConnectBleDevice(), cmd_write_characteristic, mode));
    }

    //权限问题
    @Override
    public void checkBluetoothPermission(Activity context, BleBluetoothCallBack listener) {
        // Calls listener.checkPermissionSuccess only when the permission is already held or the
        // API level is below 23. With no adapter, the method shows a toast and the listener is
        // never called.
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter == null) {
            Toast.makeText(context.getApplicationContext(), R.string.ble_not_support, Toast.LENGTH_SHORT).show();
            return;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                // Returns without calling the listener; the outcome arrives in the activity's
                // onRequestPermissionsResult under REQUEST_ENABLE_BT.
                ActivityCompat.requestPermissions(context,
                        new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, REQUEST_ENABLE_BT);
                return;
            } else {
                listener.checkPermissionSuccess();
            }
        } else {
            listener.checkPermissionSuccess();
        }
    }

    @Override
    public void openLocation(Activity activity) {
        // The result comes back to the activity's onActivityResult with
        // REQUEST_CODE_LOCATION_SETTINGS.
        Intent locationIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        activity.startActivityForResult(locationIntent, REQUEST_CODE_LOCATION_SETTINGS);
    }

    private void openBlueTooth(Activity activity) {
        // The result comes back to the activity's onActivityResult with REQUEST_OPEN_BT.
        Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
        activity.startActivityForResult(intent, REQUEST_OPEN_BT);
    }


    @Override
    public boolean isLocationEnable(Context context) {
        // Returns true when either the network or the GPS provider is on, so one of the two is
        // enough for scanBle to go ahead.
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean networkEnable = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        boolean gpsEnable = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        if (networkEnable || gpsEnable) {
            return true;
        }
        return false;
    }

    @Override
    public void stopScan() {
        BleManager.getInstance().cancelScan();
    }


    @Override
    public boolean addScanFilter(ScanFilter filter) {
        return false;
    }

    @Override
    public boolean removeScanFilter(ScanFilter filter) {
        return false;
    }

    @Override
    public void clearScanFilter() {

    }

    @Override
    public BluetoothStatus getBleStatus() {
        return null;
    }

    private String bleDataWrapper(String protocalData) {
        // Builds a hex string frame: 5a5a, then the CRC-16 XModem of the payload bytes as four hex
        // digits, then the payload byte count as four hex digits, then the payload bytes in hex.
        // For "AB" the count is 2 and the bytes are 0x41 0x42, giving 5a5a, the four CRC digits,
        // 0002 and 4142. The count fills exactly four digits only up to 65535 bytes.
        int dataLen = protocalData.getBytes().length;
        //固定 5A5A{crc}{lenth} {command_data}
        String finalData = "";
        // Integer.toHexString(90) is "5a", so start is always "5a5a".
        String start = Integer.toHexString(90) + Integer.toHexString(90);
        String end = String.format("%04x", CRC16Util.CRC_XModem(protocalData.getBytes())) + String.format("%04x", dataLen) + str2HexStr(protocalData);
        finalData = start + end;
        return finalData;
    }

    public String str2HexStr(String str) {
        // Converts the string's default-charset bytes to lowercase hex, two digits per byte; an
        // empty string gives null, as in bytesToHexString.
        byte[] bs = str.getBytes();
        String hexStr = bytesToHexString(bs);
        return hexStr;
    }

    /**
     * 把byte[]转换成16进制的字符串
     *
     * @param src
     * @return
     */
    private String bytesToHexString(byte[] src) {

        StringBuilder stringBuilder = new StringBuilder();

        // Null or empty input returns null, not an empty string.
        if (src == null || src.length <= 0) {

            return null;

        }

        for (int i = 0; i < src.length; i++) {

            // Masking with 0xFF turns a negative byte into 0 to 255, so -1 becomes 255 and prints
            // as ff instead of a sign-extended value.
            int v = src[i] & 0xFF;

            String hv = Integer.toHexString(v);

            // Values below 16 give one digit and get a leading 0, so 0x0A prints as 0a and every
            // byte takes exactly two characters.
            if (hv.length() < 2) {

                stringBuilder.append(0);

            }

            stringBuilder.append(hv);

        }

        return stringBuilder.toString();

    }

    /**
     * byte数组转换为16进制String
     *
     * @param bytes 数组
     * @return 16进制String
     */
    public String binaryToHexString(byte[] bytes) {
        // Unlike bytesToHexString, null or empty input gives an empty string, and the digits are
        // uppercase.
        if (bytes == null || bytes.length == 0) return "";
        String hexStr = "0123456789ABCDEF";
        StringBuilder result = new StringBuilder("");
        String hex = "";
        // Each byte is split into two nibbles that index the digit table. For -1, b & 0xF0 is 0xF0
        // after sign extension and shifting by 4 gives 15, so the byte prints as FF.
        for (byte b : bytes) {

            // 字节高4位

            hex = String.valueOf(hexStr.charAt((b & 0xF0) >> 4));
            // 字节低4位

            hex += String.valueOf(hexStr.charAt(b & 0x0F));
            result.append(hex);
        }
        return result.toString();

    }

    /**
     * 截取byte数组   不改变原数组
     *
     * @param b      原数组
     * @param off    偏差值（索引）--第几个字节
     * @param length 长度
     * @return 截取后的数组
     */
    public byte[] subByte(byte[] b, int off, int length) {
        // A negative length fails when the array is created, and System.arraycopy throws
        // IndexOutOfBoundsException when off + length runs past the end of b.
        byte[] b1 = new byte[length];
        System.arraycopy(b, off, b1, 0, length);
        return b1;
    }

    /**
     * Device from the last bind reply. It is cleared by onDisConnected and by an ACL disconnect
     * broadcast for a device of the same name, and it is returned by getCurrentConnectedDevice.
     */
    private BleDeviceMessage currentDevice;



    /**
     * Returns the first device BleManager lists as connected that has a non-empty name, or null
     * when there is none. Every request method passes this result to its task, null included.
     */
    public BleDevice getCurrentConnectBleDevice() {
        List<BleDevice> allConnectedDevice = BleManager.getInstance().getAllConnectedDevice();
        for (BleDevice device : allConnectedDevice) {
            String name = device.getName();
            if (!TextUtils.isEmpty(name)) {
                return device;
            }
        }
        return null;
    }

    private void write(String wrapper, BleDevice bleDevice, BluetoothGattCharacteristic characteristic) {

        // Wraps the command with bleDataWrapper, turns the hex back into bytes and writes them to
        // the given characteristic's service and UUID; both write success and write failure are
        // ignored.
        BleManager.getInstance().write(
                bleDevice,
                characteristic.getService().getUuid().toString(),
                characteristic.getUuid().toString(),
                getDataBytes(wrapper),
                new BleWriteCallback() {
                    @Override
                    public void onWriteSuccess(int current, int total, byte[] justWrite) {

                    }

                    @Override
                    public void onWriteFailure(BleException exception) {

                    }
                });
    }

    private byte[] getDataBytes(String wrapper) {
        return HexUtil.hexStringToBytes(bleDataWrapper(wrapper));
    }

    public boolean isSyncingFile() {
        return isSyncingFile;
    }

    public void setSyncingFile(boolean syncingFile) {
        isSyncingFile = syncingFile;
    }

    private boolean isRecording;

    public boolean isRecording() {
        return isRecording;
    }

    public void setRecording(boolean recording) {
        isRecording = recording;
    }

    /**
     * startRecord sets this true; otherwise it changes only through the setter below.
     */
    public boolean isStartRecordByApp() {
        return isStartRecordByApp;
    }

    public void setStartRecordByApp(boolean startRecordByApp) {
        isStartRecordByApp = startRecordByApp;
    }

    public long getSyncOffset() {
        return syncOffset;
    }

    @Override
    public DeviceStatsAndMessageRsp getDeviceStatsAndMessageRsp() {
        return deviceStatsAndMessageRsp;
    }

    @Override
    public BluetoothGatt getGatt() {
        return gatt;
    }

    private BleCallBackListener bleCallBackListener;

    @Override
    public void addBleCallBackListener(BleCallBackListener bleCallBackListener) {
        // Only one listener is kept and a later call replaces it. Setting null stops every
        // listener report, including those from the broadcast receiver.
        this.bleCallBackListener = bleCallBackListener;
    }

    /**
     * The same receiver is registered once for each action. It is unregistered in destroy.
     */
    private void registerBroadcastReceiver() {
        IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
        IntentFilter filter1 = new IntentFilter(BluetoothDevice.ACTION_ACL_CONNECTED);
        IntentFilter filter2 = new IntentFilter(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        context.registerReceiver(stateChangeReceiver, filter);
        context.registerReceiver(stateChangeReceiver, filter1);
        context.registerReceiver(stateChangeReceiver, filter2);
    }

    /**
     * Turns adapter state broadcasts and ACL link broadcasts into BtStatus reports for the
     * listener.
     */
    private BroadcastReceiver stateChangeReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.i("ACTION_ACL_DISCONNECTED", "action=" + action);
            // With no listener the whole broadcast is ignored, including the currentDevice
            // clearing further down.
            if (bleCallBackListener == null) {
                return;
            }
            if (TextUtils.isEmpty(action)) {
                return;
            }
            switch (action) {
                case BluetoothAdapter.ACTION_STATE_CHANGED:
                    // The default of 0 matches none of the four adapter states, so a broadcast
                    // without EXTRA_STATE reports nothing.
                    int blueState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
                    Log.i("ACTION_ACL_DISCONNECTED", "blueState=" + blueState);
                    switch (blueState) {
                        case BluetoothAdapter.STATE_TURNING_ON:
                            bleCallBackListener.btStatusChanged(new BleDeviceState.Builder().btStatus(BtStatus.TURNING_ON).build());
                            break;
                        case BluetoothAdapter.STATE_ON:
                            //"蓝牙开启"
                            bleCallBackListener.btStatusChanged(new BleDeviceState.Builder().btStatus(BtStatus.ON).build());
                            break;
                        case BluetoothAdapter.STATE_TURNING_OFF:
                            //"蓝牙正在关闭"
                            bleCallBackListener.btStatusChanged(new BleDeviceState.Builder().btStatus(BtStatus.TURNING_OFF).build());
                            break;
                        case BluetoothAdapter.STATE_OFF:
                            //"蓝牙关闭";
                            bleCallBackListener.btStatusChanged(new BleDeviceState.Builder().btStatus(BtStatus.OFF).build());
                            break;
                    }
                    break;
                case BluetoothDevice.ACTION_ACL_CONNECTED:
                    //"已连接"
                    bleCallBackListener.btStatusChanged(new BleDeviceState.Builder().btStatus(BtStatus.CONNECTED).build());
                    break;
                // currentDevice is cleared only when the disconnected device's name equals the
                // bound device's name. Names are compared, not addresses, and two null names count
                // as equal. DISCONNECTED is reported for any device, whether it matches or not.
                case BluetoothDevice.ACTION_ACL_DISCONNECTED:
                    String deviceName;
                    BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    if (device == null) {
                        deviceName = null;
                    } else {
                        deviceName = device.getName();
                    }
                    //"连接已断开"
                    if (currentDevice != null) {
                        String mDeviceInfo = currentDevice.getName();
                        Log.i("ACTION_ACL_DISCONNECTED", "ACTION_ACL_DISCONNECTED--name=" + deviceName + "--currentDevice=" + currentDevice.getName());
                        if (TextUtils.equals(deviceName, mDeviceInfo)) {
                            setCurrentDevice(null);
                        }
                    }
                    bleCallBackListener.btStatusChanged(new BleDeviceState.Builder().btStatus(BtStatus.DISCONNECTED).build());
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Passing null also discards the cached status-and-message reply, so that data is not returned
     * after a disconnect.
     */
    public void setCurrentDevice(BleDeviceMessage currentDevice) {
        Log.i("setCurrentDevice", "setCurrentDevice::currentDevice=" + currentDevice);
        this.currentDevice = currentDevice;
        if (currentDevice == null) {
            deviceStatsAndMessageRsp = null;
        }
    }

    @Override
    public boolean isInOta() {
        return isInOta;
    }

    @Override
    public void setChannel(int channel) {
        this.channel = channel;
    }

    @Override
    public void setUserId(long userId) {
        this.userId = userId;
    }

    @Override
    public void finishOta() {
        if (ota != null) {
            ota.setBluetoothAdapter(null);
            ota.setGattCallback(null);
            ota.setScanCallback(null);
            ota.setUpdateCallBack(null);
            ota.setNeedConnectDeviceName(null);
            ota.setNeedConnectDeviceAuxiliaryName(null);
        }
        isOtaProcess = false;
    }

    @Override
    public boolean isOtaProcess() {
        return isOtaProcess;
    }

    public void setTimeZone(int timeZone) {
        // Read by the next NotifyRunnable, the same way as the value stored by updateTime.
        Log.i(TAG, "setTimeZone=" + timeZone);
        this.timeZone = timeZone;
    }

    public interface GetTimeCallBack {

        void getTimeRep(long time);
    }

    public interface GetDeviceStatusAndMessageCallBack {
        void getDeviceStatusAndMessageRep(DeviceStatsAndMessageRsp deviceStatsAndMessageRsp);
    }

    public interface StopSyncRecordFileCallBack {

        void stopSyncFileStatusRep(boolean isSuccess);
    }

    public interface UnbindDeviceCallBack {

        void unbindDeviceRep();
    }

    public interface GetUserMessageCallBack {

        void getUserMessageRep(long userId);
    }

    public interface GetStorageCallBack {

        void getStorageRep(long free, long total);
    }

    public interface GetRecordFileCallBack {

        void getRecordFileRep(List<RecordFileRsp.Data> dataList);
    }

    public interface DeleteFileCallBack {

        void deleteFileRep(boolean isDeleteSuccess);
    }

    /**
     * startRecordStatusRep reports the device's answer together with its session id; the other two
     * methods carry audio chunks, as raw bytes or as PCM samples, as they arrive.
     */
    public interface StartRecordCallBack {

        void startRecordStatusRep(boolean isSuccess, long sid);

        void startRecordRep(byte[] data, long sessionID);

        void startRecordPcmRep(short[] data, long sessionID);

    }

    public interface StopRecordCallBack {
        void stopRecordStatusRep(boolean isSuccess);
    }

    public interface SetOtaModeCallBack {

        void otaModeRep(boolean isSuccess);
    }

    public interface GetDeviceStatusCallBack {
        void getDeviceStatusRep(DeviceStatsRsp deviceStatsRsp);
    }

    public interface GetBatteryCallBack {

        void getBatteryRep(int battery, boolean isCharge);
    }

    public interface GetOtaMessageCallBack {

        void getOtaMessageRep(int version);
    }

    public interface ErrorCallBack {
        void errorRep(ErrorMessageRsp errorMessageRsp);
    }

    /**
     * The status reply and the data chunks of a file transfer both arrive here; chunks come as
     * bytes or as PCM samples, each with the isTail flag supplied by the reader.
     */
    public interface SyncRecordFileCallBack {

        void syncFileStatusRep(boolean isSuccess);

        void syncFileRep(byte[] data, long sessionID, boolean isTail);

        void syncFileRep(short[] data, long sessionID, boolean isTail);
    }

    /**
     * Joins all the reply callbacks in one interface so a single NotifyRunnable can route every
     * device reply; bindSuccess is the only method it adds.
     */
    public interface DeviceNotifyAndMessageCallBack extends StartRecordCallBack, SyncRecordFileCallBack, GetRecordFileCallBack,
            GetStorageCallBack, GetUserMessageCallBack, GetBatteryCallBack, GetDeviceStatusAndMessageCallBack, StopSyncRecordFileCallBack
            , GetOtaMessageCallBack, UnbindDeviceCallBack, GetTimeCallBack, StopRecordCallBack, GetDeviceStatusCallBack
            , DeleteFileCallBack, SetOtaModeCallBack, ErrorCallBack {
        void bindSuccess(BleDeviceMessage deviceMessage);
    }

    /**
     * These two interfaces are aliases for the IBluzDevice listeners and add no methods.
     */
    public interface OnDiscoveryListener extends IBluzDevice.OnDiscoveryListener{}

    public interface OnConnectionListener extends IBluzDevice.OnConnectionListener{}
}
