/*
 * Sends one command, serialized to JSON by Gson, to the pen over BLE. run looks through the given
 * service for characteristics matching BleAgent's command write UUID. For each match, write wraps
 * the JSON in a frame from getDataBytes and hands it to BleManager, whose callbacks only log.
 */
package com.lansalix.pen_sdk.command;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.util.Log;

import com.google.gson.Gson;
import com.lansalix.BleAgent;
import com.lansalix.pen_sdk.ble.BleManager;
import com.lansalix.pen_sdk.ble.callback.BleWriteCallback;
import com.lansalix.pen_sdk.ble.data.BleDevice;
import com.lansalix.pen_sdk.ble.exception.BleException;
import com.lansalix.pen_sdk.ble.utils.HexUtil;
import com.lansalix.pen_sdk.entity.request.BaseCmdReq;
import com.lansalix.pen_sdk.utils.CRC16Util;

import java.util.List;

/**
 * 发送蓝牙指令
 */
public class ResetSettingsRunnable implements Runnable {

  private BleDevice bleDevice;

  private BluetoothGattService bluetoothGattService;

  private String NOTIFY_UUID;

  private String WRITE_UUID;

  private String SERVICE_UUID;

  private long contentLength;

  private Gson gson;

  private StringBuilder builder;

  private BaseCmdReq baseCmdReq;

  public ResetSettingsRunnable(BaseCmdReq baseCmdReq, BleDevice bleDevice,
      BluetoothGattService bluetoothGattService) {
    this.baseCmdReq = baseCmdReq;
    this.bleDevice = bleDevice;
    this.bluetoothGattService = bluetoothGattService;
    // Only characteristics whose lowercase UUID string equals this constant receive the command.
    this.WRITE_UUID = BleAgent.COMMAND_CHARACTERISTIC_WRITE_UUID;
    this.gson = new Gson();

  }

  @Override
  public void run() {
    for (BluetoothGattCharacteristic characteristic : bluetoothGattService
        .getCharacteristics()) {
      if (characteristic.getUuid().toString().equals(WRITE_UUID)) {
        // The request is serialized again on each match, so the frame reflects the request's
        // fields at the moment it is sent.
        write(gson.toJson(baseCmdReq), bleDevice, characteristic);

      }
    }
  }


  private void write(String json,
      BleDevice bleDevice, BluetoothGattCharacteristic characteristic) {
    // A null device drops the command silently.
    if (bleDevice == null) {
      return;
    }

    String serviceUuid = characteristic.getService().getUuid().toString();
    String characteristicUuid = characteristic.getUuid().toString();
    Log.i(BleAgent.TAG, "service_uuid=" + serviceUuid + "--write_uuid=" + characteristicUuid + "--"
        + bleDevice.getName());
    BleManager.getInstance().write(bleDevice,
        serviceUuid,
        characteristicUuid,
        getDataBytes(json),
        new BleWriteCallback() {

          @Override
          public void onWriteSuccess(int current, int total,
              byte[] justWrite) {
            Log.i(BleAgent.TAG, "onWriteSuccess::" + current + "--total=" + total);
          }

          @Override
          public void onWriteFailure(BleException exception) {
            List<BleDevice> bleDevices = BleManager.getInstance().getAllConnectedDevice();
            for (BleDevice bleDevice : bleDevices) {
              Log.i(BleAgent.TAG, "bleDevice1::" + bleDevice.getName() + bleDevice.getDevice().getName());
            }
            Log.i(BleAgent.TAG, "exception::" + exception);
          }
        });
  }

  public byte[] getDataBytes(String contentStr) {
    // This counts bytes in the default charset (UTF-8 on Android), so a multi-byte character
    // counts more than once. For example, {"a":"é"} is 9 characters but 10 bytes.
    int contentLength = contentStr.getBytes().length;
    // In hex, the frame is "0001" (2 bytes), then the product ID, then the length as 8 digits (4
    // bytes), then the CRC16 XModem of the payload (2 bytes), then "000000000001" (6 bytes), then
    // the payload itself. For the JSON "{}", the length field is "00000002".
    String strHexData = String.format("%04x", 0x01) + Long.toHexString(107105435790640L) + String
        .format("%08x", contentLength)
        + String.format("%04x", CRC16Util.CRC_XModem(contentStr.getBytes())) + String
        .format("%012x", 1)
        + HexUtil.formatHexString(contentStr.getBytes());
    // Logs the whole frame in hex, including the payload.
    Log.i(BleAgent.TAG, "getDataBytes::result=" + strHexData);
    return HexUtil.hexStringToBytes(strHexData);
  }


}
