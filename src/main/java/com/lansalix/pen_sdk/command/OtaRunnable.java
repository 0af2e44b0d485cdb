/*
 * Pushes a firmware file to a pen over BLE. Construction subscribes to the notify characteristic.
 * run is started from that subscription and searches the given service for the write
 * characteristic. It then writes the "0xC0" string as converted by HexUtil, followed by a header
 * frame built from the whole file, followed by the file in 512-byte reads. getDataBytes turns each
 * frame into bytes, and write hands them to BleManager, whose callbacks only log. The
 * uploadStarted flag is the state shared between the notify callback and the upload.
 */
package com.lansalix.pen_sdk.command;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.text.TextUtils;
import android.util.Log;

import com.lansalix.BleAgent;
import com.lansalix.pen_sdk.ble.BleManager;
import com.lansalix.pen_sdk.ble.callback.BleNotifyCallback;
import com.lansalix.pen_sdk.ble.callback.BleWriteCallback;
import com.lansalix.pen_sdk.ble.data.BleDevice;
import com.lansalix.pen_sdk.ble.exception.BleException;
import com.lansalix.pen_sdk.ble.utils.HexUtil;
import com.lansalix.pen_sdk.utils.CRC16Util;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.List;

/**
 * 发送蓝牙指令
 */
public class OtaRunnable implements Runnable {

  private BleDevice bleDevice;

  private BluetoothGattService bluetoothGattService;

  private FileInputStream inputStream;

  /**
   * Reused for every data frame. Its 512-byte size sets how much of the file each read takes.
   */
  private byte[] buffer = new byte[512];

  private String NOTIFY_UUID;

  private String WRITE_UUID;

  private String SERVICE_UUID;

  private File file;

  /**
   * Set by the first notification, so later notifications find it true and start nothing.
   */
  private boolean uploadStarted;

  /**
   * Subscribes to the notify characteristic at construction, so the first notification received
   * starts this OtaRunnable on a new thread with the same file, device and service.
   */
  public OtaRunnable(File file, BleDevice bleDevice, BluetoothGattService bluetoothGattService) {
    this.file = file;
    this.bleDevice = bleDevice;
    this.SERVICE_UUID = "0000fff9-0000-1000-8000-00805f9b34fb";
    this.WRITE_UUID = "0000fffa-0000-1000-8000-00805f9b34fb";
    this.NOTIFY_UUID = "0000fffb-0000-1000-8000-00805f9b34fb";
    this.bluetoothGattService = bluetoothGattService;
    BleManager.getInstance()
        .notify(bleDevice, SERVICE_UUID, NOTIFY_UUID,
            new BleNotifyCallback() {

              @Override
              public void onNotifySuccess() {

              }

              @Override
              public void onNotifyFailure(BleException exception) {

              }

              @Override
              public void onCharacteristicChanged(byte[] data) {
                // Reads bytes 1 and 2 of the notification. A notification shorter than three bytes
                // throws here, before the upload can start.
                byte[] version = {data[1], data[2]};
                int protocolVersion = Integer.parseInt(HexUtil.formatHexString(version), 16);
                if (!uploadStarted) {
                  uploadStarted = true;
                  new Thread(OtaRunnable.this).start();
                }
              }

            });

  }

  @Override
  public void run() {
    // Without a service there is nothing to search, so no command or frame is sent.
    if (bluetoothGattService == null) {
      return;
    }
    for (BluetoothGattCharacteristic characteristic : bluetoothGattService
        .getCharacteristics()) {
      // Java's UUID.toString gives lowercase hex, which matches the lowercase UUID constants set
      // in the constructor.
      if (characteristic.getUuid().toString().equals(WRITE_UUID)) {
        // Nothing here waits on this callback before the header frame below is written.
        BleManager.getInstance()
            .write(
                bleDevice,
                SERVICE_UUID,
                WRITE_UUID,
                HexUtil.hexStringToBytes("0xC0"),
                new BleWriteCallback() {
                  @Override
                  public void onWriteSuccess(int current, int total, byte[] justWrite) {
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

        // The header frame's length and CRC describe the whole file; the stream is then read
        // again from its start for the data frames.
        try {
          //对进入 OTA 升级模式的设备，发送升级信息帧
          inputStream = new FileInputStream(file);
          // The length is cast to int. readFully either fills the whole array or throws, and a
          // throw ends the upload through the catch below.
          byte[] image = new byte[(int) file.length()];
          new DataInputStream(inputStream).readFully(image);
          // Moving the channel also moves the stream's file position. The data loop therefore
          // starts again at byte 0 of the same stream that readFully consumed.
          inputStream.getChannel().position(0);
          // Passing true makes getDataBytes send a header built from the full image's length and
          // CRC, instead of the image bytes themselves.
          write(image, bleDevice, characteristic, true);
          // read returns -1 at end of file. Each pass before that sends the buffer as a raw data
          // frame.
          while (inputStream != null && inputStream.read(buffer) != -1) {
            write(buffer, bleDevice, characteristic, false);
          }
        } catch (Exception e) {
          // Any I/O or other exception ends the loop for this characteristic and is only printed.
          e.printStackTrace();
        }
      }
    }
  }


  /**
   * Compares bytes 2 through 7 of a frame, as formatted by HexUtil, with a fixed hex string. A
   * frame shorter than eight bytes throws.
   */
  private boolean checkIsFirstFrame(byte[] frame) {
    byte[] buffer = {frame[2], frame[3], frame[4], frame[5], frame[6], frame[7]};
    return TextUtils.equals(HexUtil.formatHexString(buffer), "0x61696d742d30");
  }

  private void write(
      byte[] data, BleDevice bleDevice, BluetoothGattCharacteristic characteristic, boolean isFirst) {
    // A null device turns the write into a silent no-op.
    if (bleDevice == null) {
      return;
    }

    // The UUIDs come from the characteristic object passed in, not from the SERVICE_UUID and
    // WRITE_UUID fields.
    String serviceUuid = characteristic.getService().getUuid().toString();
    String characteristicUuid = characteristic.getUuid().toString();
    Log.i(BleAgent.TAG, "service_uuid=" + serviceUuid + "--write_uuid=" + characteristicUuid + "--"
        + bleDevice.getName());
    BleManager.getInstance()
        .write(
            bleDevice,
            serviceUuid,
            characteristicUuid,
            getDataBytes(data, isFirst),
            new BleWriteCallback() {
              @Override
              public void onWriteSuccess(int current, int total, byte[] justWrite) {
                Log.i(BleAgent.TAG, "onWriteSuccess::" + current + "--total=" + total);
              }

              @Override
              public void onWriteFailure(BleException exception) {
                List<BleDevice> bleDevices = BleManager.getInstance().getAllConnectedDevice();
                for (BleDevice bleDevice : bleDevices) {
                  Log.i(BleAgent.TAG,
                      "bleDevice1::" + bleDevice.getName() + bleDevice.getDevice().getName());
                }
                Log.i(BleAgent.TAG, "exception::" + exception);
              }
            });


  }

  /**
   * Header frame is 0xC0, product ID, 4-hex-digit length, 4-hex-digit CRC16 XModem and the
   * sequence byte; for 512 bytes the length field is "0200". Later frames are the raw bytes.
   */
  public byte[] getDataBytes(byte[] data, boolean isFirstFrame) {
    // For a header this is the full image length. Data frames do not use it.
    int contentLength = data.length;
    String strHexData = "";
    if (isFirstFrame) {
      // 首帧：帧头 + 产品ID + 数据长度 + CRC + 序号
      long productId = 107105435790640L;
      // %04x pads to at least four lowercase hex digits. For example, 512 gives "0200", while
      // 70000 gives "11170", which is one digit longer.
      String contentLengthStrHex = String.format("%04x", contentLength);
      String crcHex = String.format("%04x", CRC16Util.CRC_XModem(data));
      // Integer.toHexString(0xC0) gives "c0", and the trailing sequence field is always "01".
      strHexData = Integer.toHexString(0xC0) +
          Long.toHexString(productId) +
          contentLengthStrHex +
          crcHex +
          String.format("%02x", 1L);
    } else {
      // Data bytes are formatted to hex and then turned back into bytes by hexStringToBytes below.
      strHexData = HexUtil.formatHexString(data);
    }
    byte[] bytes = HexUtil.hexStringToBytes(strHexData);
    return bytes;
  }


}
