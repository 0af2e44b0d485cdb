/*
 * Sets up a pen's three BLE notification streams (live audio, commands and file sync) and turns
 * their packets into PCM samples and callback events. run() raises the MTU and subscribes to the
 * audio, command and file characteristics, with fixed pauses between the steps. It then queues the
 * opening requests and starts battery polling. The channel number and the advertised scan record
 * pick the audio decoder: a native MP2 decoder driven through Config, a DecodeJni decoder fed in
 * 40-byte pairs, or an ASCDecoder fed from two ring buffers by a worker thread. Sample totals, the
 * command reassembly text and the decoder handles are instance state shared by the BLE callbacks
 * and that worker thread.
 */
package com.lansalix.pen_sdk.command;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.actions.asc.jni.ASCDecoder;
import com.actions.voicebletest.jni.DecodeJni;
import com.arthenica.mobileffmpeg.Config;
import com.google.gson.Gson;
import com.lansalix.BleAgent;
import com.lansalix.SpsAgent;
import com.lansalix.pen_sdk.ble.BleManager;
import com.lansalix.pen_sdk.ble.callback.BleMtuChangedCallback;
import com.lansalix.pen_sdk.ble.callback.BleNotifyCallback;
import com.lansalix.pen_sdk.ble.data.BleDevice;
import com.lansalix.pen_sdk.ble.exception.BleException;
import com.lansalix.pen_sdk.ble.utils.HexUtil;
import com.lansalix.pen_sdk.command.request.BindUserRequestTask;
import com.lansalix.pen_sdk.command.request.CommandRequestExecutorSample;
import com.lansalix.pen_sdk.command.request.GetBatteryRequestTask;
import com.lansalix.pen_sdk.command.request.GetDeviceStateAndMessageRequestTask;
import com.lansalix.pen_sdk.command.request.GetTimeZoneRequestTask;
import com.lansalix.pen_sdk.command.response.BindUserResponseTask;
import com.lansalix.pen_sdk.command.response.CommandResponseExecutorSample;
import com.lansalix.pen_sdk.command.response.DeleteFileResponseTask;
import com.lansalix.pen_sdk.command.response.DeviceStatusAndMessageResponseTask;
import com.lansalix.pen_sdk.command.response.DeviceStatusResponseTask;
import com.lansalix.pen_sdk.command.response.GetBatteryResponseTask;
import com.lansalix.pen_sdk.command.response.GetFirmwareVersionResponseTask;
import com.lansalix.pen_sdk.command.response.GetRecordListResponseTask;
import com.lansalix.pen_sdk.command.response.GetStorageResponseTask;
import com.lansalix.pen_sdk.command.response.GetUserInfoResponseTask;
import com.lansalix.pen_sdk.command.response.OtaModeResponseTask;
import com.lansalix.pen_sdk.command.response.StartRecordResponseTask;
import com.lansalix.pen_sdk.command.response.StopRecordResponseTask;
import com.lansalix.pen_sdk.command.response.StopSyncResponseTask;
import com.lansalix.pen_sdk.command.response.SyncTimeResponseTask;
import com.lansalix.pen_sdk.entity.response.ErrorMessageRsp;
import com.lansalix.pen_sdk.enums.CommandCode;
import com.lansalix.pen_sdk.utils.CircleByteBuffer;
import com.lansalix.pen_sdk.utils.CommonUtil;
import com.lansalix.pen_sdk.utils.ProtocolUtil;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class NotifyRunnable implements Runnable {
    private static final String TAG = BleAgent.TAG;

    /**
     * Each service UUID pairs with the notify characteristic below it. run() picks between the two
     * file pairs by whether the connected GATT exposes the first file service.
     */
    private static final String AUDIO_SERVICE_UUID = "0000fff3-0000-1000-8000-00805f9b34fb";
    private static final String AUDIO_CHARACTERISTIC_NOTIFY_UUID = "0000fff5-0000-1000-8000-00805f9b34fb";
    private static final String COMMAND_SERVICE_UUID = "0000fff9-0000-1000-8000-00805f9b34fb";
    private static final String COMMAND_CHARACTERISTIC_NOTIFY_UUID = "0000fffb-0000-1000-8000-00805f9b34fb";
    private static final String FILE_SERVICE_UUID_2837 = "0000fff6-0000-1000-8000-00805f9b34fb";
    private static final String FILE_CHARACTERISTIC_NOTIFY_UUID_2837 = "0000fff8-0000-1000-8000-00805f9b34fb";
    private static final String FILE_SERVICE_UUID_2838 = "0000fffC-0000-1000-8000-00805f9b34fb";
    private static final String FILE_CHARACTERISTIC_NOTIFY_UUID_2838 = "0000fffE-0000-1000-8000-00805f9b34fb";

    private BleDevice bleDevice;

    /**
     * Passed to every request task queued from this class: the three setup requests and the
     * periodic battery request.
     */
    private BluetoothGattCharacteristic cmd_write_characteristic;
    private BleAgent.DeviceNotifyAndMessageCallBack deviceNotifyCallBack;
    /**
     * Selects the audio path. 2 uses DecodeJni and 3 uses ASCDecoder. 1 uses ASCDecoder on devices
     * that pass isDevice_2837 and the MP2 decoder otherwise.
     */
    private int channel;
    /**
     * Accumulates payload text across the frames of one multi-frame command response. It is
     * replaced whenever a first frame arrives.
     */
    private StringBuilder commandBuilder = new StringBuilder();
    /**
     * Command code taken from byte 8 of the latest first frame. Middle and last frames carry no
     * code, so they are routed by this remembered value.
     */
    private int cmdFlag;
    /**
     * Sent with the bind request that run() queues at the end.
     */
    private long userId;
    private long time;
    private int timeZone;
    private Gson gson  = new Gson();

    public NotifyRunnable(BleDevice bleDevice, BleAgent.DeviceNotifyAndMessageCallBack deviceNotifyCallBack, int channel, BluetoothGattCharacteristic cmd_write_characteristic, long userId, long time, int timeZone) {
        this.bleDevice = bleDevice;
        this.deviceNotifyCallBack = deviceNotifyCallBack;
        this.channel = channel;
        this.cmd_write_characteristic = cmd_write_characteristic;
        this.userId = userId;
        this.time = time;
        this.timeZone = timeZone;
        initDecoder();
    }

    /**
     * Channel 1 on MP2 devices gets nothing here. Its callback is built later, in onNotifySuccess
     * and on each first audio frame.
     */
    private void initDecoder() {
        if (channel == 2){ //音频数据
            mDecodeJni = new DecodeJni();
            // The int overload sets the DecodeJni algorithm number to 1, which
            // verifyDecodeAlgrithm accepts.
            initDecode(1);
        } else if (channel == 3){ //音频数据
            initXLXI03Decoder();
        } else if (channel == 1 && isDevice_2837(bleDevice)){ //音频数据
            initXLXI03Decoder();
        }
    }

    /**
     * Frees only the native decoder that matches this channel. Channel 1 and 3 both fall into the
     * ASC branch, which also stops the worker thread.
     */
    public void resetJniSource(){
        Log.i(TAG, "resetJniSource::---------channel=" + channel);
        if (channel == 2){ //音频数据
            if (null != mDecodeJni){
                mDecodeJni.decodeDestroy();
                mDecodeJni = null;
            }
        } else {
            // Clearing the reference after the interrupt lets a later initXLXI03Decoder start a
            // fresh worker instead of joining the stopped one.
            if (null != thread){
                thread.interrupt();
                thread = null;
            }
            if (null != aSCDecoder){
                aSCDecoder.destroy();
                aSCDecoder = null;
            }
        }
    }

    /**
     * Rebuilt by initDecode(boolean) and passed to Config.startMp2Decode each time a new MP2
     * stream starts. Only one callback exists at a time, so the most recent build decides where
     * output goes.
     */
    private Config.Mp2DecodeCallback mp2DecodeCallback;
    /**
     * Set from each file frame's tail check. xlxDecode sets it back to false after it reports the
     * end of a stream.
     */
    private boolean isOfflineTail;
    /**
     * Running count of PCM samples delivered for the live stream. It is reset to 0 on every first
     * audio frame and passed with each startRecordPcmRep call.
     */
    private long online_total;
    /**
     * Running position of offline output passed with syncFileRep. A value of 0 means unset and is
     * seeded from the sync offset times 8, so a resumed sync at offset 100 starts at 800.
     */
    private long offline_total;
    /**
     * True between initDecode(boolean) and releaseDecode. It keeps releaseDecode from stopping the
     * native decoder twice.
     */
    private boolean ismInited;
    /**
     * The isOffline flag is fixed when the callback is created, so the last call before a stream
     * starts decides whether decoded chunks go to syncFileRep or startRecordPcmRep.
     */
    private void initDecode(final boolean isOffline) {
        ismInited = true;
        mp2DecodeCallback = new Config.Mp2DecodeCallback() {
            @Override
            public void decodDataCallBack(byte[] data, int length) {

                // The seeding checks only offline_total, so it also runs for the first chunk of an
                // online stream.
                if (offline_total == 0){ //第一次回调，如果断点续传需要累加断点
                    offline_total = ((BleAgent) SpsAgent.getBleAgent()).getSyncOffset() * 8L;
                     Log.i(TAG, "onDecode::data1=" + data.length + "--isOffline=" + isOffline +"--isOfflineTail=" + isOfflineTail +  "--length=" + length + "--offline_total=" + offline_total);
                }
                Log.i(TAG, "onDecode::data=" + data.length + "--isOffline=" + isOffline +"--isOfflineTail=" + isOfflineTail +  "--length=" + length + "--offline_total=" + offline_total);
                if (isOffline) {
                    offline_total += length;
                    // Decoded chunks are never the tail: the file's end is reported once, after
                    // the decoder has been flushed on the last frame.
                    deviceNotifyCallBack.syncFileRep(CommonUtil.bytesToShort(data), offline_total, false);
                } else {
                    // The online total counts converted shorts, while the offline branch above
                    // adds the callback's length argument.
                    long bytesToShort = CommonUtil.bytesToShort(data).length;
                    Log.i(TAG, "onDecode::data=" + data.length + "--bytesToShort=" + bytesToShort);
                    online_total += bytesToShort;
                    deviceNotifyCallBack.startRecordPcmRep(CommonUtil.bytesToShort(data), online_total);
                }
            }

            @Override
            public void decodFinishCallBack(byte[] bytes) {

            }
        };
    }

    /**
     * Stops the native MP2 decoder at most once per initDecode(boolean). Any exception from the
     * native stop is discarded.
     */
    private void releaseDecode(){
        if (!ismInited) return;
        ismInited = false;
        Log.i(TAG, "releaseDecode::---------");
        try {
            Config.nativeStopMp2Decode();
        } catch (Exception e) {}
    }

    @Override
    public void run() {
        /**
         * 音频通道
         */
        BleManager.getInstance().setMtu(bleDevice, 183, new BleMtuChangedCallback() {
            @Override
            public void onSetMTUFailure(BleException exception) {
                Log.i(TAG, "onSetMTUFailure::" + exception);
            }

            @Override
            public void onMtuChanged(int mtu) {
                Log.i(TAG, "onMtuChanged::" + mtu);

            }
        });

        // Each pause spaces the next BLE request from the previous one. The notify calls do not
        // wait for the earlier callbacks.
        try {
            Thread.sleep(400);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        BleManager.getInstance().notify(
                bleDevice,
                AUDIO_SERVICE_UUID,
                AUDIO_CHARACTERISTIC_NOTIFY_UUID,
                new BleNotifyCallback() {
                    @Override
                    public void onNotifySuccess() {
                        Log.i(TAG, "onNotifySuccess::AUDIO_SERVICE_UUID=" + AUDIO_SERVICE_UUID);
                        // On channel 1 the MP2 callback is set to online mode here. ASC devices on
                        // channel 1 also get it, but their packets go to the ring buffer instead.
                        if (channel == 1){ //音频数据
                            initDecode(false);
                        }
                    }

                    @Override
                    public void onNotifyFailure(BleException exception) {
                        Log.i(TAG, "onNotifyFailure::AUDIO_SERVICE_UUID::exception=" + exception);
                    }

                    @Override
                    public void onCharacteristicChanged(byte[] data) {
                        // Packets are dropped while the agent records no connected device.
                        if (((BleAgent)SpsAgent.getBleAgent()).getCurrentConnectBleDevice() == null) return;
                        if (data == null) return;
                        // Only packets of at least 12 bytes are examined for a header. Shorter
                        // ones get flag 0 and are handled as continuation data.
                        final boolean hasHeader = data.length >= 12;
                        // Bytes 2 to 7 hold the frame marker, which is compared below with the
                        // same value checkIsFirstFrame uses.
                        final byte[] flagByte = hasHeader ? CommonUtil.subByte(data,2,6) : new byte[0];
                        // Bytes 8 to 11 are reversed before hex formatting, so the id reads as a
                        // little-endian 32-bit value. For example, bytes 01 00 00 00 give id 1.
                        final byte[] idByte = hasHeader ? new byte[]{data[11], data[10], data[9], data[8]} : new byte[0];
                        final String flag_s = HexUtil.formatHexString(flagByte);
                        final String id_s = HexUtil.formatHexString(idByte);
                        Log.i(TAG, "onCharacteristicChanged::flag_s=" +  flag_s + "--id_s=" + id_s + "--channel=" + channel);
                        long flag = hasHeader ? Long.parseLong(flag_s, 16) : 0L;
                        if (deviceNotifyCallBack == null) return;
                        if (channel == 1){ //音频数据
                            if (isDevice_2837(bleDevice)){
                                // On a first frame the 12-byte header is cut off and the online
                                // total restarts. Later packets go into the ring buffer whole, for
                                // the worker thread to decode.
                                if (flag == 107105435790640L){
                                    online_total = 0;
                                    byte[] bytes = CommonUtil.subByte(data, 12, data.length - 12);
                                    onNotificationReceived_online(bytes);
                                } else {
                                    onNotificationReceived_online(data);
                                }
                            } else {
                                if (flag == 107105435790640L){
                                    // A first frame rebuilds the online callback, then opens a new
                                    // native MP2 stream with an empty config and feeds the payload
                                    // after the header. Later packets are fed unchanged.
                                    initDecode(false);
                                    online_total = 0;
                                    byte[] bytes = CommonUtil.subByte(data, 12, data.length - 12);
                                    Config.startMp2Decode(mp2DecodeCallback, "".getBytes());
                                    Config.feedMp2DecodeData(bytes, bytes.length);
                                    long id = Long.parseLong(id_s, 16);
                                    Log.i(TAG, "onCharacteristicChanged::id=" + id);
                                } else {
                                    Config.feedMp2DecodeData(data, data.length);
                                }
                            }
                        } else if (channel == 2){ //音频数据
                            // Channel 2 strips the header from the first frame and sends
                            // everything through the 20-byte pairing in onNotificationReceived.
                            if (flag == 107105435790640L){
                                online_total = 0;
                                onNotificationReceived(CommonUtil.subByte(data, 12, data.length - 12));
                                long id = Long.parseLong(id_s, 16);
                                Log.i(TAG, "onCharacteristicChanged::id=" + id);
                            } else {
                                onNotificationReceived(data);
                            }
                        } else if (channel == 3){ //音频数据
                            if (flag == 107105435790640L){
                                online_total = 0;
                                onNotificationReceived_online(CommonUtil.subByte(data, 12, data.length - 12));
                                long id = Long.parseLong(id_s, 16);
                                Log.i(TAG, "onCharacteristicChanged::id=" + id);
                            } else {
                                onNotificationReceived_online(data);
                            }
                        }
                        ((BleAgent)SpsAgent.getBleAgent()).setRecording(true);

                    }
                });


        try {
            Thread.sleep(400);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        /**
         * 命令通道
         */
        BleManager.getInstance().notify(
                bleDevice,
                COMMAND_SERVICE_UUID,
                COMMAND_CHARACTERISTIC_NOTIFY_UUID,
                new BleNotifyCallback() {

                    @Override
                    public void onNotifySuccess() {
                        Log.i(TAG, "onCharacteristicChanged::COMMAND_SERVICE_UUID:" + "onNotifySuccess");
                    }

                    @Override
                    public void onNotifyFailure(BleException exception) {
                        Log.i(TAG, "onCharacteristicChanged::COMMAND_SERVICE_UUID:" + "exception=" + exception);
                    }

                    @Override
                    public void onCharacteristicChanged(byte[] data) {
                        // A first frame carries the command code at byte 8, the status at byte 9
                        // and its payload from byte 10. A last frame ends with a 6-byte tail
                        // marker.
                        Log.i(TAG, "onCharacteristicChanged::COMMAND_SERVICE_UUID:" + "data=" + HexUtil.formatHexString(data));
                        try {
                            if (checkIsFirstFrame(data)) { //如果是第一帧，要重新初始化构造
                                commandBuilder = new StringBuilder();
                                // Formatting one byte as hex and parsing it back yields its
                                // unsigned value, 0 to 255, instead of Java's signed byte.
                                cmdFlag = Integer.parseInt(HexUtil.formatHexString(new byte[]{data[8]}), 16);
                                int responseFlag = Integer.parseInt(HexUtil.formatHexString(new byte[]{data[9]}), 16);
                                Log.i(TAG, "cmdFlag=" + cmdFlag + "--responseFlag=" + responseFlag + "--" + HexUtil.formatHexString(data));
                                // A failed status ends handling of this frame. Start-record and
                                // delete-by-name failures first report false to their own
                                // callbacks, then the generic error callback runs. cmdFlag keeps
                                // the failed code, so later unmarked frames are still routed by
                                // it.
                                if (responseFlag != CommandCode.RESPONSE_SUCCESS_FLAG.getValue()) {//如果返回的状态不是成功，说明执行失败
                                    if (cmdFlag == CommandCode.START_RECORD_FLAG.getValue()){
                                        deviceNotifyCallBack.startRecordStatusRep(false, 0);
                                    }
                                    if (cmdFlag == CommandCode.DELETE_FILE_BY_NAME_FLAG.getValue()){
                                        deviceNotifyCallBack.deleteFileRep(false);
                                    }
                                    ErrorMessageRsp errorMessageRsp = ErrorMessageRsp.create(responseFlag);
                                    deviceNotifyCallBack.errorRep(errorMessageRsp);
                                    Log.e(TAG, "errorMessage=" + errorMessageRsp.getErrorMessage());
                                    return;
                                }
                            }
                            if (deviceNotifyCallBack == null) return;
                            // A record-list response may span several notifications. Each frame's
                            // payload is appended, and the joined text goes to the task only on
                            // the last frame.
                            if (cmdFlag == CommandCode.GET_RECORD_LIST_FLAG.getValue()) {
                                String content;
                                // A lone frame drops the 10-byte head and the 6-byte tail, so a
                                // 30-byte frame yields 14 bytes. A first frame drops only the
                                // head, a last frame only the tail, and a middle frame is kept
                                // whole.
                                if (checkIsFirstFrame(data) && checkIsLastFrame(data)) { //如果是第一帧，并且只有一帧
                                    content = new String(CommonUtil.subByte(data, 10, data.length - 10 - 6));
                                } else if (checkIsFirstFrame(data)) { // 第一帧
                                    content = new String(CommonUtil.subByte(data, 10, data.length - 10));
                                } else if (checkIsLastFrame(data)) {//如果是最后一帧
                                    content = new String(CommonUtil.subByte(data, 0, data.length - 6));
                                } else {
                                    content = new String(data); //中间帧
                                }
                                Log.i(TAG, "GET_RECORD_LIST_FLAG::data=" + new String(data));
                                commandBuilder.append(content);
                                if (checkIsLastFrame(data)) { //如果是最后一帧
                                    Log.i(TAG, "GET_RECORD_LIST_FLAG::data=" + HexUtil.formatHexString(data) + "content=" + commandBuilder.toString());

                                    // The task receives the last frame itself together with the
                                    // joined text.
                                    CommandResponseExecutorSample.getInstance().enqueue(
                                            new GetRecordListResponseTask(data, deviceNotifyCallBack, commandBuilder.toString()));
                                }
                            } else if (cmdFlag == CommandCode.START_RECORD_FLAG.getValue()) {
                                CommandResponseExecutorSample.getInstance().enqueue(
                                        new StartRecordResponseTask(data, deviceNotifyCallBack));
                            } else if (cmdFlag == CommandCode.STOP_RECORD_FLAG.getValue() || cmdFlag == CommandCode.STOP_RECORD_BY_USER_FLAG.getValue()) {
                                // On channel 1 devices that use the MP2 path, a stop-record
                                // response also stops the native decoder.
                                if (channel == 1){ //音频数据
                                    if (!isDevice_2837(bleDevice)){
                                        releaseDecode();
                                    }
                                }
                                CommandResponseExecutorSample.getInstance().enqueue(
                                        new StopRecordResponseTask(data, deviceNotifyCallBack));
                            } else if (cmdFlag == CommandCode.STOP_SYNC_FLAG.getValue()) {
                                CommandResponseExecutorSample.getInstance().enqueue(
                                        new StopSyncResponseTask(deviceNotifyCallBack, data));
                            } else if (cmdFlag == CommandCode.GET_STORAGE_FLAG.getValue()) {
                                CommandResponseExecutorSample.getInstance().enqueue(
                                        new GetStorageResponseTask(deviceNotifyCallBack, data));
                            } else if (cmdFlag == CommandCode.GET_TIMEZONE_FLAG.getValue()) {
                                // Handled inline, not queued. Byte 14 is read as a signed byte and
                                // the agent stores it minus 11, so a byte of 19 stores 8. The
                                // local timeZone shadows the constructor's field, which stays
                                // unchanged.
                                long timeStamp = CommonUtil.bytes2IntLittle(CommonUtil.subByte(data, 10, 4));
                                int timeZone = (int) data[14];
                                 ((BleAgent)SpsAgent.getBleAgent()).setTimeZone(timeZone -11);
                            } else if (cmdFlag == CommandCode.SYNC_TIME_FLAG.getValue()) {
                                CommandResponseExecutorSample.getInstance().enqueue(new SyncTimeResponseTask(deviceNotifyCallBack, data));
                            } else if (cmdFlag == CommandCode.RESET_DEVICE_FLAG.getValue()) {

                            } else if (cmdFlag == CommandCode.GET_FIRMWARE_VERSION_FLAG.getValue()) {
                                CommandResponseExecutorSample.getInstance().enqueue(new GetFirmwareVersionResponseTask(deviceNotifyCallBack, data));
                            } else if (cmdFlag == CommandCode.SET_USB_FLAG.getValue()) {

                            } else if (cmdFlag == CommandCode.GET_USER_INFO_FLAG.getValue()) {
                                CommandResponseExecutorSample.getInstance().enqueue(
                                        new GetUserInfoResponseTask(data, deviceNotifyCallBack));
                            } else if (cmdFlag == CommandCode.GET_BATTERY_FLAG.getValue()) {
                                CommandResponseExecutorSample.getInstance().enqueue(
                                        new GetBatteryResponseTask(data, deviceNotifyCallBack));
                            } else if (cmdFlag == CommandCode.BIND_DEVICE_FLAG.getValue()
                                    || cmdFlag == CommandCode.UNBIND_DEVICE_FLAG.getValue()
                                    || cmdFlag == CommandCode.UNBIND_DEVICE_BY_USER_FLAG.getValue()
                            ) {
                                // The command code is passed on, so one task type handles bind,
                                // unbind and unbind-by-user replies.
                                CommandResponseExecutorSample.getInstance().enqueue(
                                        new BindUserResponseTask(bleDevice, cmdFlag, deviceNotifyCallBack, data));
                            } else if (cmdFlag == CommandCode.DEVICE_STATUS_AND_MESSAGE_FLAG.getValue()) {
                                String content;
                                // Same payload cuts and reassembly as the record list, but the
                                // frame markers are checked through ProtocolUtil.
                                if (ProtocolUtil.checkIsFirstFrame(data) && ProtocolUtil.checkIsLastFrame(data)) { //如果是第一帧，并且只有一帧
                                    content = new String(CommonUtil.subByte(data, 10, data.length - 10 - 6));
                                } else if (ProtocolUtil.checkIsFirstFrame(data)) { // 第一帧
                                    content = new String(CommonUtil.subByte(data, 10, data.length - 10));
                                } else if (ProtocolUtil.checkIsLastFrame(data)) {//如果是最后一帧
                                    content = new String(CommonUtil.subByte(data, 0, data.length - 6));
                                } else {
                                    content = new String(data); //中间帧
                                }
                                commandBuilder.append(content);
                                if (ProtocolUtil.checkIsLastFrame(data)) { //如果是最后一帧
                                    Log.i(TAG, "onCharacteristicChanged::checkIsLastFrame:data=" + commandBuilder.toString());
                                    CommandResponseExecutorSample.getInstance().enqueue(
                                            new DeviceStatusAndMessageResponseTask(deviceNotifyCallBack, data, commandBuilder.toString()));
                                }
                            } else if (cmdFlag == CommandCode.DELETE_FILE_BY_NAME_FLAG.getValue()
                                    || cmdFlag == CommandCode.DELETE_FILE_FLAG.getValue()
                            ) {
                                CommandResponseExecutorSample.getInstance().enqueue(
                                        new DeleteFileResponseTask(deviceNotifyCallBack, data));
                            } else if (cmdFlag == CommandCode.STOP_SYNC_FLAG.getValue()
                            ) {

                            } else if (cmdFlag == CommandCode.DEVICE_STATUS_FLAG.getValue()
                            ) {
                                CommandResponseExecutorSample.getInstance().enqueue(
                                        new DeviceStatusResponseTask(deviceNotifyCallBack, data));
                            } else if (cmdFlag == CommandCode.OTA_MODE_FLAG.getValue()
                            ) {
                                CommandResponseExecutorSample.getInstance().enqueue(
                                        new OtaModeResponseTask(deviceNotifyCallBack, data));
                            }
                        } catch (Exception e){}
                    }
                });
        try {
            Thread.sleep(400);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        /**
         * 文件通道
         */
        final boolean isDevice_2837 = isDevice_2837(bleDevice);
        BluetoothGatt gatt = BleManager.getInstance().getBluetoothGatt(bleDevice);
        BluetoothGattService bluetoothGattService = null;
        if(gatt != null){
            bluetoothGattService = gatt.getService(UUID.fromString(FILE_SERVICE_UUID_2837));
        }
        Log.i(TAG, "BluetoothGattService=" + bluetoothGattService + ",isDevice_2837="+isDevice_2837);
        BleManager.getInstance().notify(
                bleDevice,
                bluetoothGattService == null ?  FILE_SERVICE_UUID_2838 : FILE_SERVICE_UUID_2837,
                bluetoothGattService != null ?  FILE_CHARACTERISTIC_NOTIFY_UUID_2837 : FILE_CHARACTERISTIC_NOTIFY_UUID_2838,
                new BleNotifyCallback() {
                    @Override
                    public void onNotifySuccess() {
                        Log.i(TAG, "onNotifySuccess::FILE_SERVICE_UUID=" + FILE_SERVICE_UUID_2837);
                        // On MP2 devices the offline callback replaces whatever callback was built
                        // before. On ASC devices only the resume position is seeded.
                        if (!isDevice_2837){
                            initDecode(true);
                        } else {
                            if (offline_total == 0){ //第一次回调，如果断点续传需要累加断点
                                offline_total = ((BleAgent) SpsAgent.getBleAgent()).getSyncOffset() * 8L;
                            }
                            Log.i(TAG, "onNotifySuccess::offline_total=" + offline_total);
                        }
                    }

                    @Override
                    public void onNotifyFailure(BleException exception) {
                        Log.i(TAG, "onNotifyFailure::FILE_SERVICE_UUID::exception=" + exception);
                    }

                    @Override
                    public void onCharacteristicChanged(byte[] data) {
                        Log.i(TAG, "onCharacteristicChanged::FILE_CHARACTERISTIC_NOTIFY_UUID:" + "data=" + new String(data));
                        Log.i(TAG, "onCharacteristicChanged::FILE_CHARACTERISTIC_NOTIFY_UUID:" + 
                                "checkIsLastFrame=" +checkIsLastFrame(data) +
                                "--length=" + data.length + "--isDevice_2837=" + isDevice_2837);
                        try {
                            // Sync state is set on every accepted frame and cleared after the last
                            // one.
                            if (((BleAgent)SpsAgent.getBleAgent()).getCurrentConnectBleDevice() == null) return;
                            ((BleAgent)SpsAgent.getBleAgent()).setSyncingFile(true);
                            if (isDevice_2837){
                                if (offline_total == 0){ //第一次回调，如果断点续传需要累加断点
                                    offline_total = ((BleAgent) SpsAgent.getBleAgent()).getSyncOffset() * 8L;
                                }
                            } else {
                                // MP2 devices rebuild the offline callback at each file start.
                                if (checkIsFirstFrame(data)) {
                                    initDecode(true);
                                }
                            }
                            // Every frame updates the tail flag; xlxDecode clears it after the
                            // end signal.
                            isOfflineTail = checkIsLastFrame(data);
                            // File frames carry a 16-byte header (not 12 like audio) and the same
                            // 6-byte tail. A first frame restarts offline_total at the resume
                            // offset on 2837 and at 0 otherwise.
                            if (checkIsFirstFrame(data) && checkIsLastFrame(data)) { //如果是第一帧，并且只有一帧
                                // For a lone 40-byte frame this keeps the 18 payload bytes at
                                // offsets 16 through 33.
                                byte[] bytes = CommonUtil.subByte(data, 16, data.length - 16 - 6);
                                offline_total = isDevice_2837 ? ((BleAgent) SpsAgent.getBleAgent()).getSyncOffset() * 8L : 0;
                                if (isDevice_2837){
                                    onNotificationReceived_offline(bytes);
                                } else {
                                    // The MP2 path opens a stream, feeds the payload and then an
                                    // empty array. It reports the end with the raw payload and a
                                    // total of 0, not with decoded samples.
                                    Config.startMp2Decode(mp2DecodeCallback, "".getBytes());
                                    Config.feedMp2DecodeData(bytes, bytes.length);
                                    Config.feedMp2DecodeData(new byte[0], 0);
                                    deviceNotifyCallBack.syncFileRep(bytes, 0, true);
                                }
                            } else if (checkIsFirstFrame(data)) { // 第一帧
                                byte[] bytes = CommonUtil.subByte(data, 16, data.length - 16);
                                offline_total = isDevice_2837 ? ((BleAgent) SpsAgent.getBleAgent()).getSyncOffset() * 8L : 0;
                                if (isDevice_2837){
                                    onNotificationReceived_offline(bytes);
                                } else {
                                    Config.startMp2Decode(mp2DecodeCallback, "".getBytes());
                                    Config.feedMp2DecodeData(bytes, bytes.length);
                                }
                            } else if (checkIsLastFrame(data)) {//如果是最后一帧
                                byte[] bytes = CommonUtil.subByte(data, 0, data.length - 6);
                                if (isDevice_2837){
                                    // The ASC path stores the whole frame, tail marker included,
                                    // because xlxDecode finds the end by seeing that marker in its
                                    // buffer. Only the MP2 path uses the trimmed bytes.
                                    onNotificationReceived_offline(data);
                                } else {
                                    Config.feedMp2DecodeData(bytes, bytes.length);
                                    Config.feedMp2DecodeData(new byte[0], 0);
                                    deviceNotifyCallBack.syncFileRep(bytes, 0,true);
                                }
                            } else {
                                if (isDevice_2837){
                                    onNotificationReceived_offline(data);
                                } else {
                                    Config.feedMp2DecodeData(data, data.length);
                                }
                            }
                            Log.i(TAG, "onCharacteristicChanged::FILE_CHARACTERISTIC_NOTIFY_UUID:total=" + offline_total);
                            // Only the MP2 decoder is released at the end. The ASC worker keeps
                            // running for later syncs.
                            if (checkIsLastFrame(data)) {
                                ((BleAgent)SpsAgent.getBleAgent()).setSyncingFile(false);
                                if (!isDevice_2837){
                                    releaseDecode();
                                }
                            }
                        } catch (Exception e){}
                    }
                });
        try {
            Thread.sleep(400);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // Queued only after all three subscriptions have been issued. The bind request carries
        // userId and true.
        CommandRequestExecutorSample.getInstance().enqueue(new GetDeviceStateAndMessageRequestTask(bleDevice, cmd_write_characteristic));
        CommandRequestExecutorSample.getInstance().enqueue(new BindUserRequestTask(bleDevice, cmd_write_characteristic, userId, true));
        CommandRequestExecutorSample.getInstance().enqueue(new GetTimeZoneRequestTask(bleDevice, cmd_write_characteristic));
        startFetchBattery();
    }

    /**
     * 每10分钟获取一次电量
     */
    private void startFetchBattery() {
        Log.i(TAG, "startFetchBattery=");
        // The first battery request is queued 10 seconds after this call, then every 600 seconds.
        // The interval emits on RxJava's computation scheduler, not the caller's thread.
        Observable.interval(10, 600, TimeUnit.SECONDS).subscribe(new Consumer<Long>() {
            @Override
            public void accept(Long aLong) {
                CommandRequestExecutorSample.getInstance().enqueue(new GetBatteryRequestTask(bleDevice, cmd_write_characteristic));
            }
        });
    }

    /**
     * 检查第2到7字节的帧标志，是否第一帧
     */
    private boolean checkIsFirstFrame(byte[] data) {
        // Packets shorter than 8 bytes cannot hold the six marker bytes at offsets 2 to 7.
        if (data == null || data.length < 8) {
            return false;
        }
        byte[] firstFrameArray = CommonUtil.subByte(data, 2, 6);
        String firstFrameHexString = HexUtil.formatHexString(firstFrameArray);
        // Six bytes form at most 48 bits, so parsing them into a long cannot overflow.
        long firstFrameValue = Long.parseLong(firstFrameHexString, 16);
        return firstFrameValue == 107105435790640L;
    }

    /**
     * 检查最后6个字节的帧标志，是否最后一帧
     */
    private boolean checkIsLastFrame(byte[] data) {
        // The end marker is one greater than the start marker, so a single-frame packet matches
        // both checks.
        if (data == null || data.length < 6) {
            return false;
        }
        byte[] lastFrameArray = CommonUtil.subByte(data, data.length - 6, 6);
        String lastFrameHexString = HexUtil.formatHexString(lastFrameArray);
        long lastFrameValue = Long.parseLong(lastFrameHexString, 16);
        return lastFrameValue == 107105435790641L;
    }

    /**
     * 读取第8到11字节表示的内容长度
     */
    private long getContentLength(byte[] data) {
        byte[] contentLengthByte = new byte[]{data[8], data[9], data[10], data[11]};
        String contentLengthHexString = HexUtil.formatHexString(contentLengthByte);
        return Integer.parseInt(contentLengthHexString, 16);
    }

    /**
     * 内容字节数组长度 >= 文件内容长度 说明数据已经接收完毕
     */
    private boolean checkFinish(String content, long totalLength) {
        return !TextUtils.isEmpty(content) && content.getBytes().length >= totalLength;
    }


    /**---------------------------------------------------------------------------------------------------------
     * 解码
     */
    private DecodeJni mDecodeJni;
    private short mDecodeAlgrithm = 0;
    /**
     * Keeps decodeInit to one call per instance. A later initDecode(int) changes only the
     * algorithm number.
     */
    private boolean mInit = false;
    /**
     * Guards the pair buffer and its toggle in onNotificationReceived.
     */
    private Lock mLock = new ReentrantLock();
    /**
     * True while the first 20 bytes of a pair wait in mBytesReceived.
     */
    private boolean mDecode40Bytes = false;
    private byte[] mBytesReceived = new byte[40];
    /**
     * Length returned by decodeInit and passed to every Decode call.
     */
    private short mBitstreamlen = 0 ;

    private void initDecode(int type){
        mDecodeAlgrithm = (short)type;
        if (!mInit) {
            mBitstreamlen = mDecodeJni.decodeInit(mDecodeAlgrithm);
            Log.d(TAG, "decode::mBitstreamlen= " + mBitstreamlen);
            mInit = true;
            final String CPU_ABI = Build.CPU_ABI;
            Log.d(TAG, "CPU_ABI = " + CPU_ABI);
            Log.d(TAG, "mInit: " + mInit+" mDecodeAlgrithm: "+mDecodeAlgrithm );
        }
        Log.d(TAG, "mBitstreamlen: " + mBitstreamlen+" mDecodeAlgrithm: "+mDecodeAlgrithm );

    }

    //--------------------蓝牙数据接收-----------------------------------------
    private void onNotificationReceived(byte[] data) {
        // Packets under 20 bytes are dropped, and only the first 20 bytes of longer ones are used.
        // Packets pair up: A fills bytes 0 to 19, B fills 20 to 39 and triggers a 40-byte decode,
        // and C starts the next pair.
        if (data.length < 20){
            return;
        }
        mLock.lock();
        if(mDecode40Bytes){
            for (int i = 0; i < 20; i++) {
                mBytesReceived[i + 20] = data[i];
            }
            decode(mBytesReceived);
            mDecode40Bytes = false;
        }
        else{
            for (int i = 0; i < 20; i++) {
                mBytesReceived[i] = data[i];
            }
            mDecode40Bytes = true;
        }
        mLock.unlock();
    }

    private void decode(byte[] encodeBytes) {
        Log.d(TAG, "decode::encodeBytes= " + encodeBytes.length);
        // Algorithm numbers outside 1 to 5 skip decoding.
        if (!verifyDecodeAlgrithm()) return;
        if (null == mDecodeJni) return;

        // The 40 bytes become 20 little-endian shorts. The returned sample count is added to
        // online_total before the samples are reported.
        short[] encode = new short[encodeBytes.length / 2];
        ByteBuffer.wrap(encodeBytes).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(encode);
        short []ret = mDecodeJni.Decode(encode, mBitstreamlen, mDecodeAlgrithm);
        online_total += ret.length;
        deviceNotifyCallBack.startRecordPcmRep(ret, online_total);
    }

    private boolean verifyDecodeAlgrithm() {
        return mDecodeAlgrithm == 3 || mDecodeAlgrithm == 2
                || mDecodeAlgrithm == 4|| mDecodeAlgrithm == 1 ||  mDecodeAlgrithm == 5;
    }

    //-----------------xlx03------------------------
    private ASCDecoder aSCDecoder;
    /**
     * Codec number 6 is passed to both init and decode.
     */
    private short codec;
    /**
     * Frame size in shorts from init, plus one for the frame head when mWithFrameHead is set. One
     * frame is sample * 2 bytes.
     */
    private int sample;
    private boolean mWithFrameHead;
    /**
     * Filled from the BLE callbacks and drained by the worker thread: onLineBuf from the audio
     * characteristic, offLineBuf from the file characteristic.
     */
    private CircleByteBuffer offLineBuf, onLineBuf;

    private void initXLXI03Decoder(){
        aSCDecoder = new ASCDecoder();
        codec = 6;
        mWithFrameHead = true; // 是否检查帧头
        sample = aSCDecoder.init(codec);
        // A non-positive init result is only logged, and setup continues with that value.
        if (sample <= 0) {
            Log.v(TAG, "Decoder init error");
        }
        if(mWithFrameHead)
            sample += 1;
        Log.i(TAG, "initXLXI03Decoder------sample_i03=" + sample);
        // If init returns 40, sample becomes 41. Each frame read later is then 82 bytes, and both
        // ring buffers are created with a size of 123.
        onLineBuf = new CircleByteBuffer(sample * 3);
        offLineBuf = new CircleByteBuffer(sample * 3);
        // Only the first call creates the worker. Later calls interrupt and join the existing
        // thread, which stops on the interrupt flag, and no replacement is started.
        if (null != thread){
            if (!thread.isInterrupted()) {
                thread.interrupt();
                try {
                    thread.join();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        } else {
            thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    // Each pass tries one online step and then one offline step, until the thread
                    // is interrupted.
                    while (!Thread.currentThread().isInterrupted()){
                        xlxDecode(true);
                        xlxDecode(false);
                    }
                }
            });
            thread.start();
        }
    }

    private Thread thread;
    /**
     * Each call does one thing: decodes at most one frame from the chosen buffer, or drops one
     * byte when the head check fails, or ends the stream when only the tail remains.
     */
    private void xlxDecode(boolean online){
        // Reading both references into locals keeps the null check and the calls below on the same
        // objects if resetJniSource clears the fields meanwhile.
        CircleByteBuffer buf = online ? onLineBuf : offLineBuf;
        ASCDecoder decoder = aSCDecoder;
        if (buf != null && decoder != null) {
            if (buf.getReadableBytes() > 0) {
                // This peek (true) reads the whole buffer without consuming it, to look for the
                // tail marker. The frames still buffered before the marker are decoded first; once
                // less than a whole frame is left, the rest is dropped and the end callback is sent.
                byte[] encodeBytes = buf.fetchData(buf.getReadableBytes(),true);
                boolean isLast = checkIsLastFrame(encodeBytes);
                Log.v(TAG, "xlxDecode::checkIsLastFrame=" + isLast);
                // With sample 41, the end fires once the buffer ends with the marker and holds
                // fewer than 88 bytes. The end callback carries the current offline_total and no
                // samples. The same check runs on the online buffer too.
                if (isLast && encodeBytes.length < sample * 2 + 6) {
                    deviceNotifyCallBack.syncFileRep(new short[0], offline_total, true);
                    isOfflineTail = false;
                    buf.clear();
                    return;
                }
                // Peeks one frame without consuming it, so a failed head check can drop a single
                // byte and retry at the next offset.
                encodeBytes = buf.fetchData(sample * 2, true);
                if (encodeBytes == null) return;
                short[] encodes = new short[encodeBytes.length / 2];
                ByteBuffer.wrap(encodeBytes).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(encodes);
                if (mWithFrameHead) {
                    int ret = decoder.readHead(encodes);
                    if (ret == 0) { //校验头帧，不通过就丢弃1byte
                        buf.fetchData(1);
                        return;
                    }
                    // Once the head is accepted, the frame is consumed and its leading short, the
                    // head, is removed, leaving sample - 1 shorts to decode.
                    encodeBytes = buf.fetchData(sample * 2);
                    if (encodeBytes == null) return;
                    short[] tmp = new short[encodeBytes.length / 2 - 1];
                    System.arraycopy(encodes, 1, tmp, 0, encodes.length - 1);
                    encodes = tmp;

                }
                short[] out = decoder.decode(encodes, (short) encodes.length, codec);
                if (out == null) {
                    Log.v(TAG, "Opus Decoder decode() fail");
                    return;
                }
                if (online) {
                    online_total += out.length;
                } else {
                    // A consumed offline frame that begins with the first-frame marker resets the
                    // position to 0 instead of adding to it.
                    if (checkIsFirstFrame(encodeBytes)) {
                        offline_total = 0;
                    } else {
                        offline_total += out.length;
                    }
                }
                if (online) {
                    deviceNotifyCallBack.startRecordPcmRep(out, online_total);
                } else {
                    deviceNotifyCallBack.syncFileRep(out, offline_total, false);
                }
            }
        }
    }

    private void onNotificationReceived_online(byte[] data) {
        // Called on the BLE callback thread. The worker thread decodes what is stored here.
        onLineBuf.storeData(data);
    }

    private void onNotificationReceived_offline(byte[] data) {
        offLineBuf.storeData(data);
    }

    private boolean isDevice_2837(BleDevice bleDevice) {
        // Checks whether the hex form of the scan record contains a fixed advertised pattern. A
        // device with no name counts as not matching even when the pattern is present.
        byte[] mScanRecord = bleDevice.getScanRecord();
        String broadcastData = HexUtil.formatHexString(mScanRecord);
        final String flag = "ff000002bf02045632000009";//2837 flag广播数据

        String deviceName = bleDevice.getDevice().getName();
        if (TextUtils.isEmpty(deviceName)) return false;
        return broadcastData.contains(flag);
    }

}
