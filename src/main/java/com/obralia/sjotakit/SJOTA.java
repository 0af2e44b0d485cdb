/*
 * Runs a BLE over-the-air update of one device, or two in turn, sending the bytes in updateBuffer
 * in packets the device requests by index. The public on* methods take the events of the
 * ScanCallback and BluetoothGattCallback supplied through the setters. startUpdate checks the
 * names and scans, onScanResult connects, onServicesDiscovered enables notifications and asks for
 * a larger MTU, and onMtuChanged writes the first command. onCharacteristicChanged then answers
 * each notification until the device reports done or failure. With a second name set, a later
 * disconnect starts a scan for that device. Reports go to updateCallBack, and a main-looper
 * handler posts scan and response timeouts.
 */
package com.obralia.sjotakit;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import java.util.HashMap;
import java.util.UUID;

/**
 * 回调里面的 code 对应升级状态：SJOTAUpdateState
 */

public class SJOTA {

    private static String TAG = "SJOTA";

    /// 当前扫描时要匹配的蓝牙名字
    private String currentDeviceName;
    /**
     * Alternate advertised name for the current target. It is accepted only once deviceFFNo has
     * been recorded, that is, on a rescan after the first device was found.
     */
    private String currentAuxiliaryName;
    private String needConnectDeviceName;
    private String needConnectDeviceAuxiliaryName;
    private String needConnectSecondDeviceName;
    private String needConnectSecondDeviceAuxiliaryName;


    /**
     * Most event handlers return at once while this is false. onCharacteristicWrite never checks
     * it, and onCharacteristicChanged first clears the response timeout.
     */
    private boolean isUpdating = false;

    private BluetoothAdapter bluetoothAdapter;

    private BluetoothGattCallback gattCallback;

    private ScanCallback scanCallback;

    private BluetoothGattCharacteristic notifyCharacteristic;
    private BluetoothGattCharacteristic writeCharacteristic;


    /**
     * Must be non-empty when startUpdate runs, or the session stops in the error state.
     */
    private byte[] updateBuffer;
    /// OTA的回调
    private SJOTAUpdateCallBack updateCallBack;

    /**
     * Checked on disconnect to decide whether to rescan. updateStateReset clears it again.
     */
    private boolean isFinished = false;

    private boolean debugLogEnable = false;




    /// 当前的升级状态
    private int state = 0;

    /**
     * Both values are in milliseconds, and a value of zero or less disables that timeout. The scan
     * timeout is armed in startScan; the operate timeout is armed after every write in writeData.
     */
    private long defaultScanTime = 0;
    private long defaultOperateTime = 0;

    /// 第一台设备的厂商数据标识，重连时用来识别同一台设备
    private String deviceFFNo = "";

    /**
     * Kept after service discovery so that updateStateReset can close the connection.
     */
    private BluetoothGatt bluetoothGatt = null;


    public String getNeedConnectDeviceName() {
        return needConnectDeviceName;
    }

    public void setNeedConnectDeviceName(String needConnectDeviceName) {
        this.needConnectDeviceName = needConnectDeviceName;
    }

    public String getNeedConnectDeviceAuxiliaryName() {
        return needConnectDeviceAuxiliaryName;
    }

    public void setNeedConnectDeviceAuxiliaryName(String needConnectDeviceAuxiliaryName) {
        this.needConnectDeviceAuxiliaryName = needConnectDeviceAuxiliaryName;
    }

    public String getNeedConnectSecondDeviceName() {
        return needConnectSecondDeviceName;
    }

    public void setNeedConnectSecondDeviceName(String needConnectSecondDeviceName) {
        this.needConnectSecondDeviceName = needConnectSecondDeviceName;
    }

    public String getNeedConnectSecondDeviceAuxiliaryName() {
        return needConnectSecondDeviceAuxiliaryName;
    }

    public  void setNeedConnectSecondDeviceAuxiliaryName(String needConnectSecondDeviceAuxiliaryName) {
        this.needConnectSecondDeviceAuxiliaryName = needConnectSecondDeviceAuxiliaryName;
    }

    public long getDefaultScanTime() {
        return defaultScanTime;
    }

    public void setDefaultScanTime(long defaultScanTime) {
        this.defaultScanTime = defaultScanTime;
    }

    public void setGattCallback(BluetoothGattCallback gattCallback) {
        this.gattCallback = gattCallback;
    }

    public void setScanCallback(ScanCallback scanCallback) {
        this.scanCallback = scanCallback;
    }

    public void setDefaultOperateTime(long defaultOperateTime) {
        this.defaultOperateTime = defaultOperateTime;
    }

    public long getDefaultOperateTime() {
        return defaultOperateTime;
    }

    /// 当前的mtu
    private int mtu = 20;


    /**
     * Sets the per-packet payload to mtu minus packetOverhead; a granted MTU of 512 gives 504 data
     * bytes. Then it writes A0 to open the command exchange.
     */
    public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {

        if (!isUpdating) {return;}
        this.mtu = mtu;
        notifyInfo("初始化成功：mtu="+mtu+",开始传输命令");
        packetDataSize = this.mtu - packetOverhead;
        writeData(gatt,new byte[]{(byte) (0xA0 & 0xFF)});
    }

    public void setDebugLogEnable(boolean isTest) {
        this.debugLogEnable = isTest;
    }

    public String getVersion() {
        return  "1.2.0(2)";
    }

    public void setBluetoothAdapter(BluetoothAdapter btAd) {
        this.bluetoothAdapter = btAd;
    }

    /**
     * Checks four rules: the first name is set, its auxiliary name differs from it, the second
     * name differs from the first, and the second auxiliary name differs from the second name. Any
     * violation throws before state changes. A missing updateBuffer only reports an error and does
     * not throw.
     */
    public void startUpdate() throws IllegalAccessException {
        if (TextUtils.isEmpty(needConnectDeviceName)) {
            Log.w(TAG,"蓝牙名称(ConnectDeviceName)必须指定,且长度大于零");
            throw new IllegalAccessException("蓝牙名称(ConnectDeviceName)必须指定,且长度大于零");
        }
        if (!TextUtils.isEmpty(needConnectDeviceAuxiliaryName) && needConnectDeviceName.equalsIgnoreCase(needConnectDeviceAuxiliaryName)) {
            Log.w(TAG,"辅助名称不能与设备名称相同");
            throw new IllegalAccessException("辅助名称不能与设备名称相同");
        }

        if (!TextUtils.isEmpty(needConnectSecondDeviceName) && needConnectSecondDeviceName.equalsIgnoreCase(needConnectDeviceName)) {
            Log.w(TAG,"两个设备的蓝牙名称(ConnectDeviceName和ConnectSecondDeviceName)不能相等");
            throw new IllegalAccessException("两个设备的蓝牙名称(ConnectDeviceName和ConnectSecondDeviceName)不能相等");
        }

        // equalsIgnoreCase returns false for a null argument, so a second name without an
        // auxiliary name passes.
        if ((!TextUtils.isEmpty(needConnectSecondDeviceName)) && ( needConnectSecondDeviceName.equalsIgnoreCase(needConnectSecondDeviceAuxiliaryName))) {
            Log.w(TAG,"辅助名称不能与设备名称相同");
            throw new IllegalAccessException("辅助名称不能与设备名称相同");
        }

        // Resetting first closes any earlier connection and drops pending scans and timeouts, so
        // the session starts from the first device.
        updateStateReset();
        currentDeviceName = needConnectDeviceName;
        currentAuxiliaryName = needConnectDeviceAuxiliaryName;

        if (this.updateBuffer != null && updateBuffer.length > 0) {
            isUpdating = true;
            state = SJOTAUpdateState.OTAUpdataStateBegin;
            startScan();
            notifyInfo("开始升级");
        }else {
            state = SJOTAUpdateState.OTAUpdataStateError;
            notifyInfo("初始化失败,请提供升级文件");
        }
    }

    /**
     * Takes the name from the device, falling back to the scan record. Unnamed advertisements are
     * ignored.
     */
    public void onScanResult(Context context, int callbackType, ScanResult result) {
        if (!isUpdating) {return;}
        String deviceName = null;
        BluetoothDevice device = result.getDevice();
        deviceName = device.getName();
        if (deviceName == null) {
            deviceName = result.getScanRecord().getDeviceName();
        }
        if (deviceName == null) {
            return;
        }

        // The manufacturer-data hex identifies the unit. It becomes deviceFFNo on the first match.
        String deviceNo = HexUtil2.deviceKeyToHex(result.getScanRecord().getManufacturerSpecificData());
        log("onScanResult: " + device.getName());
        log("onScanResult: " + result.getScanRecord().getDeviceName());

        log("onScanResult: deviceFFNo:" +deviceFFNo+"----deviceNo:"+deviceNo);

        // The auxiliary name counts only after a first match has recorded deviceFFNo. Before that,
        // only the exact current name (ignoring case) is accepted.
        if (deviceName.equalsIgnoreCase(currentDeviceName) || (!TextUtils.isEmpty(deviceFFNo) && (deviceName.equalsIgnoreCase(currentAuxiliaryName)))) {
            // Once a unit is recorded, any advertisement whose manufacturer data differs is
            // skipped, even if the name matches.
            if (!TextUtils.isEmpty(deviceFFNo) && !deviceFFNo.equalsIgnoreCase(deviceNo)) {
                return;
            }
            // currentDeviceName tells which stage is running: the first name until the first
            // device reports AA, then the second name.
            if (currentDeviceName.equalsIgnoreCase(needConnectDeviceName)) {
                /// 找到了蓝牙，连接
                state = SJOTAUpdateState.OTAUpdataStateFind;
                notifyInfo("找到"+needConnectDeviceName);

                deviceFFNo = deviceNo;
                // Stopping the scan before connecting also cancels the pending scan timeout, so it
                // cannot fire during the connection.
                stopScan();
                device.connectGatt(context,false,gattCallback);
            }else {
                state = SJOTAUpdateState.OTAUpdataStateFindSecond;
                notifyInfo("找到"+needConnectSecondDeviceName);
                stopScan();
                device.connectGatt(context,false,gattCallback);
            }

        }

    }

    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        // Any notification counts as a response, so the response timeout is cleared before the
        // isUpdating check.
        handler.removeMessages(1);
        if (!isUpdating) {return;}

        byte[] datas = characteristic.getValue();
        if (datas == null || datas.length == 0) {
            return;
        }
        // Dispatches on the command byte. The device's A0 is answered with A1, its A1 needs no
        // reply, its A2 asks for the total length, and C0 asks for one packet. AA means done; AB
        // and AC mean failure.
        if (datas[0] == -96 ) {  // (byte) (0xA0 & 0xFF)

            log("cmd:A0");
            writeData(gatt, new byte[]{(byte) (0xA1 & 0xFF)});


        } else if (datas[0] == -95) { // (byte) (0xA1 & 0xFF)

            log("cmd:A1");

        } else if (datas[0] == -94) { //(byte) (0xA2 & 0xFF)

            log("cmd:A2");
            int datalen = updateBuffer.length;
            // Sends the length as four bytes, least significant first; 0x00012345 becomes
            // "00012345", then bytes 00 01 23 45, and is sent as A2 45 23 01 00.
            String datalenString = String.format("%08X",datalen);

            byte[] dataarry = HexUtil2.hexToBytes(datalenString);

            byte[] sendData = new byte[dataarry.length+1];

            sendData[0] = (byte) (0xA2 & 0xFF);


            for (int idx=0;idx < dataarry.length;idx++) {
                sendData[idx+1] = dataarry[dataarry.length-1-idx];
            }

            if (currentDeviceName.equals(needConnectDeviceName)) {
                state = SJOTAUpdateState.OTAUpdataStateSendData;
                notifyInfo("发送数据给"+needConnectDeviceName);
            }else {
                state = SJOTAUpdateState.OTAUpdataStateSendDataSecond;
                notifyInfo("发送数据给"+needConnectSecondDeviceName);
            }

            writeData(gatt,sendData);

        } else if (datas[0] == -64) { //(byte) (0xC0 & 0xFF)

            // A packet request needs the command byte plus a two-byte index.
            if (datas.length < 3) {
                log("cmd:C0"+"->数据长度不足");
                return;
            }
            String data = HexUtil2.bytesToHex(datas);
            // The index arrives low byte first; C0 05 01 gives "C00501", low "05" and high "01",
            // so index 0x0105 = 261.
            String indexLowHex = data.substring(2, 4);
            String indexHighHex = data.substring(4, 6);

            int  real_index =  Integer.parseInt(indexHighHex + indexLowHex, 16);

            log("cmd:C0"+"->index:"+real_index);

            sendPacket(gatt, real_index);

        } else if (datas[0] == -85) { // (byte) (0xAB & 0xFF)

            // Failure ends the whole session: the reset closes the connection and clears all names
            // back to the first device.
            log("cmd:AB"+"->升级失败");
            state = SJOTAUpdateState.OTAUpdataStateError;
            notifyInfo("升级失败");
            updateStateReset();

        } else if (datas[0] == -84) { // (byte) (0xAC & 0xFF)

            log("cmd:AC"+"->升级失败");
            state = SJOTAUpdateState.OTAUpdataStateError;
            notifyInfo("升级失败");
            updateStateReset();

        } else if (datas[0] == -86) { // (byte) (0xAA & 0xFF))

            log("cmd:AA");
            if (currentDeviceName.equals(needConnectDeviceName)) {
                state = SJOTAUpdateState.OTAUpdataStateDone;
                notifyProgress(needConnectDeviceName+"升级完成",1);
            }else {
                state = SJOTAUpdateState.OTAUpdataStateDoneSecond;
                notifyProgress(needConnectSecondDeviceName+"升级完成",1);
            }

            // With no second device, this completion ends the session. isFinished is set and then
            // cleared again by updateStateReset, which also stops further event handling.
            if (TextUtils.isEmpty(needConnectSecondDeviceName)) {
                isFinished = true;
                updateStateReset();
                notifyProgress("升级完成",1);
                currentDeviceName = needConnectDeviceName;
                currentAuxiliaryName = needConnectDeviceAuxiliaryName;
                return;
            }

            // The second device finishing ends the run, after the per-device done report.
            if (this.currentDeviceName.equals(this.needConnectSecondDeviceName)) {
                isFinished = true;
                updateStateReset();
                this.currentDeviceName = this.needConnectDeviceName;
                this.currentAuxiliaryName = this.needConnectDeviceAuxiliaryName;
                notifyProgress("升级完成",1);
                return;
            }

            // The first of two devices is done; the next target is the second device. The session
            // stays active, so a disconnect rescans for the new name.
            currentDeviceName = this.needConnectSecondDeviceName;
            currentAuxiliaryName = needConnectSecondDeviceAuxiliaryName;
        }

    }

    /**
     * Only reports a failed write. It does not retry or reset, and the session continues.
     */
    public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        if (status != BluetoothGatt.GATT_SUCCESS) {
            state = SJOTAUpdateState.OTAUpdataStateError;
            notifyInfo("写入失败，请重试");
        }

    }

    /**
     * On connect it starts service discovery. On disconnect it closes the connection and rescans
     * unless the run has finished; isUpdating must still be true for either path to run.
     */
    public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        if (!isUpdating) {return;}

        log("设备状态变化"+ status + "->" + newState);
        if (newState == BluetoothProfile.STATE_CONNECTED) {
            /// 去找服务
            if (currentDeviceName.equals(needConnectDeviceName)) {
                /// 连上了蓝牙，找服务
                state = SJOTAUpdateState.OTAUpdataStateConnected;
                notifyInfo("连接上了"+needConnectDeviceName);
            }else {
                state = SJOTAUpdateState.OTAUpdataStateConnectedSecond;
                notifyInfo("连接上了"+needConnectSecondDeviceName);
            }



            // Service discovery continues in onServicesDiscovered.
            gatt.discoverServices();
        } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
            //关闭gatt，未完成时重新扫描
            gatt.close();
            gatt.disconnect();

            if (!isFinished) {
                startScan();
            }
        }

    }

    /**
     * Uses service fff0, listens on fff2 and writes to fff1. It writes the 2902 descriptor so the
     * device sends notifications, then requests an MTU of 512.
     */
    public void onServicesDiscovered(BluetoothGatt gatt, int status) {
        if (!isUpdating) {return;}

        if(status==BluetoothGatt.GATT_SUCCESS){
            notifyInfo("发现服务");
            BluetoothGattService gattService =
                    gatt.getService(UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb"));

            notifyCharacteristic = gattService.getCharacteristic(UUID.fromString("0000fff2-0000-1000-8000-00805f9b34fb"));
            writeCharacteristic = gattService.getCharacteristic(UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb"));

            notifyInfo("找到了监听和写的特性");

            boolean isListener = gatt.setCharacteristicNotification(notifyCharacteristic, true);
            // The pen sends notifications only once its client configuration descriptor enables them.
            BluetoothGattDescriptor config = notifyCharacteristic.getDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"));
            // Without this descriptor write, setCharacteristicNotification alone only enables
            // delivery on the phone side.
            config.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            gatt.writeDescriptor(config);

            log("监听状态:"+isListener);
            if (!isListener) {
                notifyInfo("监听特性失败");
            }

            // Saving the connection here lets updateStateReset close it later.
            this.bluetoothGatt = gatt;
            // The logged value only says whether the request was queued. The granted MTU arrives
            // in onMtuChanged, which sends the first command.
            notifyInfo("获取mtu状态："+gatt.requestMtu(512));

        }else{
            log("服务状态变化:"+status);
        }
    }


    public void setUpDateBuffer(byte[] buffer) {

        updateBuffer = buffer;
    }

    /// 每个数据包除数据外占用的字节数
    private int packetOverhead = 8;

    private int packetDataSize = 12;


    public void setUpdateCallBack(SJOTAUpdateCallBack cb) {
        this.updateCallBack = cb;
    }

    /**
     * Reports the cancel with its code before the reset sets the state back to 0.
     */
    public void stopUpdate() {
        state = SJOTAUpdateState.OTAUpdataStateCancel;
        notifyInfo("升级取消");
        updateStateReset();
    }

    /**
     * Returns every session field to its start value. The MTU goes back to 20, so packetDataSize
     * becomes 12 until the next MTU exchange. Pending timeouts and the scan are cancelled, and the
     * saved connection is closed.
     */
    public final void updateStateReset() {
        removeHandlerMsg();
        if (bluetoothGatt != null) {
            bluetoothGatt.close();
        }
        stopScan();
        this.isUpdating = false;
        currentDeviceName = needConnectDeviceName;
        currentAuxiliaryName = needConnectDeviceAuxiliaryName;
        state = 0;
        this.mtu = 20;
        deviceFFNo = "";
        packetDataSize = this.mtu - packetOverhead;
        isFinished = false;
    }



    /**
     * Builds a packet of C0, the index in two bytes low first, the payload length in two bytes low
     * first, and then the payload. With a 1000-byte buffer and 504-byte packets, index 1 starts at
     * offset 504 and carries the last 496 bytes in a 501-byte packet. Index 2 starts past the end
     * and is rejected.
     */
    private void sendPacket(BluetoothGatt gatt,int index) {

        // The long cast keeps the offset check from overflowing for a large index. An offset equal
        // to the buffer length passes and sends a header with no data.
        if (updateBuffer == null || index < 0 || (long) packetDataSize * index > updateBuffer.length) {
            log("数据包索引无效："+index);
            return;
        }

        int dataToSendLen =       packetDataSize;
        // The last packet is shorter: only the bytes left after the offset are sent.
        int indexDataLen = updateBuffer.length - packetDataSize * index;
        if (indexDataLen < packetDataSize) {
            dataToSendLen = updateBuffer.length - packetDataSize * index;
        }

       byte[] curetnsendData = new byte[dataToSendLen];
       byte[] cb = updateBuffer;
        System.arraycopy(cb,packetDataSize * index,curetnsendData,0,curetnsendData.length);

        String indexHexstring = String.format("%04X", index);

        log("数据包索引："+indexHexstring);

        byte[] indexData = HexUtil2.hexToBytes(indexHexstring);

        String dataLenhexstring = String.format("%04X", dataToSendLen);

        log("数据包大小："+dataLenhexstring);

        byte[] dataLenarr = HexUtil2.hexToBytes(dataLenhexstring);

        byte[] sendData = new byte[dataToSendLen+5];
        sendData[0] = (byte) (0xC0 & 0xFF);
        for (int i=0;i< indexData.length;i++) {
            sendData[i+1] = indexData[indexData.length-1-i];
        }

        for (int i=0;i< dataLenarr.length;i++) {
            sendData[i+1+2] = dataLenarr[dataLenarr.length-1-i];
        }


        for (int i=0;i<curetnsendData.length;i++) {
            sendData[i+1+2+2] = curetnsendData[i];
        }

        // Progress counts packets up to and including this one; with 504-byte packets and 1000
        // bytes, index 0 gives 0.504 and index 1 gives 1.008, capped to 1.0.
        float progress = (float)((index + 1) * 1.0 * packetDataSize / updateBuffer.length);
        if (progress > 1.0) {
            progress = 1.0f;
        }

        if (currentDeviceName.equals(needConnectDeviceName)) {
            state = SJOTAUpdateState.OTAUpdataStateSendData;
            notifyProgress("发送数据给"+needConnectDeviceName,progress);
        }else {
            state = SJOTAUpdateState.OTAUpdataStateSendDataSecond;
            notifyProgress("发送数据给"+needConnectSecondDeviceName,progress);
        }


       writeData(gatt,sendData);
    }

    /**
     * Each report carries the current state under "code" and the text under "msg". Logging happens
     * even when there is no callback.
     */
    private void notifyInfo(String tip) {
        if (updateCallBack != null) {
            HashMap obj = new HashMap();
            obj.put("code",this.state);
            obj.put("msg",tip);
            this.updateCallBack.updateInfo(obj);
        }
        log(tip);
    }

    /**
     * Clears any earlier scan timeout, so repeated scans never stack timeouts. A new one is armed
     * only for a positive defaultScanTime.
     */
    private void startScan() {
        handler.removeMessages(0);
        bluetoothAdapter.getBluetoothLeScanner().startScan(scanCallback);
        if (defaultScanTime > 0) {
            Message message = handler.obtainMessage();
            message.what = 0;
            handler.sendMessageDelayed(message,defaultScanTime);
        }
        log("开始扫描");
    }

    /**
     * Runs on the main looper. Message 0 stops a scan that ran too long. Message 1 only reports
     * that no notification came in time; it does not reset the session.
     */
    private Handler handler = new Handler(Looper.getMainLooper()){
        public void handleMessage(@NonNull Message msg) {
            switch (msg.what){
                case 0:
                    stopScan();
                    state = SJOTAUpdateState.OTAUpdataStateScanTimeOut;
                    notifyInfo("扫描超时");
                    break;
                case 1:
                    state = SJOTAUpdateState.OTAUpdataStateOperateTimeOut;
                    notifyInfo("响应超时");
                    break;
            }
        }
    };

    private void stopScan() {
        // Removing message 0 keeps a pending scan timeout from reporting after the scan has
        // stopped.
        handler.removeMessages(0);
        if (bluetoothAdapter != null) {
            bluetoothAdapter.getBluetoothLeScanner().stopScan(scanCallback);
        }
        log("停止扫描");
    }



    /**
     * Writes without waiting for an acknowledgement. Each write queues a new response timeout
     * without removing earlier ones; the next notification clears them all.
     */
    private void writeData(BluetoothGatt gatt ,byte[] data) {
        writeCharacteristic.setValue(data);
        writeCharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
       gatt.writeCharacteristic(writeCharacteristic);

        if (defaultOperateTime > 0) {
            Message message = handler.obtainMessage();
            message.what = 1;
            handler.sendMessageDelayed(message,defaultOperateTime);
        }
    }

    private void log(String tip) {
        if (debugLogEnable) {
            Log.i(TAG,tip);
        }
    }


    /**
     * A null token removes every pending message, including both timeouts.
     */
    public final void removeHandlerMsg() {
        this.handler.removeCallbacksAndMessages(null);
    }

    private void notifyProgress(String tip, float progress) {
        if (updateCallBack != null) {
            HashMap obj = new HashMap();
            obj.put("code",this.state);
            obj.put("msg",tip);
            // Converts progress to a whole percent, truncating and capping at 100; 0.504 becomes
            // 50.
            int temp_progress = (int)(progress*100);
            obj.put("progress", temp_progress > 100 ? 100 : temp_progress);
            this.updateCallBack.updateInfo(obj);
        }
        log(tip);
    }


}
