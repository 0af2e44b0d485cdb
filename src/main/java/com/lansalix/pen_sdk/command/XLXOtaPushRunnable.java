/*
 * Runs a firmware upgrade through the OTAManager and IBluzDevice API instead of BleManager. The
 * constructor registers the service, write and read UUIDs with BluzDeviceFactory, obtains a BLE
 * device from it and builds an OTAManager on that device's IO. run installs a connection listener
 * and an OTA listener, then connects. On connection the file is set and prepare is called; status
 * 3 starts the upgrade, and status 5 releases both objects. Connection events and OTA callbacks
 * are also forwarded to the caller's listeners whenever those are non-null.
 */
package com.lansalix.pen_sdk.command;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.util.Log;

import com.actions.bluetooth.ota.OTAManager;
import com.actions.bluetooth.ota.RemoteStatus;
import com.actions.ibluz.factory.BluzDeviceFactory;
import com.actions.ibluz.factory.IBluzDevice;
import com.lansalix.BleAgent;
import com.lansalix.pen_sdk.ble.data.BleDevice;

import java.util.HashMap;
import java.util.UUID;

public class XLXOtaPushRunnable implements Runnable {

  private OTAManager mOTAManager;

  private Context context;

  private BleDevice bleDevice;

  private IBluzDevice mBluzConnector;

  private String filePath;

  private OTAManager.OTAListener otaListener;

  private IBluzDevice.OnDiscoveryListener mOnDiscoveryListener;

  private IBluzDevice.OnConnectionListener mOnConnectionListener;

  public XLXOtaPushRunnable(
      Context context, BleDevice bleDevice,
      String filePath,
      OTAManager.OTAListener otaListener,
      IBluzDevice.OnDiscoveryListener onDiscoveryListener,
      IBluzDevice.OnConnectionListener onConnectionListener
  ) {
    this.context = context;
    this.filePath = filePath;
    this.otaListener = otaListener;
    this.mOnDiscoveryListener = onDiscoveryListener;
    this.mOnConnectionListener = onConnectionListener;
    this.bleDevice = bleDevice;
    HashMap<String, UUID> uuids = new HashMap<>();
    uuids.put("keyServiceUUID",
        UUID.fromString("0000FFF0-0000-1000-8000-00805f9b34fb"));
    uuids.put("keyWriteCharacteristicUUID",
        UUID.fromString("0000FFF1-0000-1000-8000-00805f9b34fb"));
    uuids.put("keyReadCharacteristicUUID",
        UUID.fromString("0000FFF2-0000-1000-8000-00805f9b34fb"));
    // setUUID is a static call on the factory. It runs before getDevice, so the UUIDs are already
    // set when the BLE device is obtained.
    BluzDeviceFactory.setUUID(uuids);
    mBluzConnector = BluzDeviceFactory.getDevice(context, "BLE");
    // The OTAManager works through the connector's IO, so the two share one link, and status 5
    // releases both.
    mOTAManager = new OTAManager(mBluzConnector.getIO());
  }

  /**
   * Attaches the connection and OTA listeners, then connects, so a quick connection is not missed.
   */
  @Override
  public void run() {
    Log.i(BleAgent.TAG, "XLXOtaPushRunnable-----");
    mBluzConnector.setOnConnectionListener(new IBluzDevice.OnConnectionListener() {
      @Override
      public void onConnected(BluetoothDevice device) {
        // 当连接上设备时需要调setOTAFile传入升级文件地址调用prepare()
        if (mOnConnectionListener != null) {
          // The caller hears about the connection before the file is set and prepare runs.
          mOnConnectionListener.onConnected(device);
        }
        mOTAManager.setOTAFile(filePath);
        mOTAManager.prepare();
      }

      @Override
      public void onDisconnected(BluetoothDevice device) {
        if (mOnConnectionListener != null) {
          mOnConnectionListener.onDisconnected(device);
        }
      }

    });
    mOTAManager.setListener(new OTAManager.OTAListener() {
      @Override
      public void onStatus(int status) {
        Log.i(BleAgent.TAG, "onStatus-----" + status + "--filePath=" + filePath);
        // Status is handled before it is forwarded, so the caller's onStatus for 5 arrives after
        // both objects have been released.
        if (status == 3) {
          // 连接好后调用prepare()后回调，需要调用upgrade()开始升级
          mOTAManager.upgrade();
        } else if (status == 5) {
          // 释放OTA和连接
          if (mOTAManager != null) {
            mOTAManager.release();
          }
          if (mBluzConnector != null) {
            mBluzConnector.release();
          }
        }
        // Every status reaches the caller's listener, including 3 and 5.
        if (otaListener != null) {
          otaListener.onStatus(status);
        }
      }

      @Override
      public void onAudioDataReceived(int channel, int sample_rate, byte[] data) {
        if (otaListener != null) {
          otaListener.onAudioDataReceived(channel, sample_rate, data);
        }
      }

      @Override
      public void onRemoteStatusReceived(RemoteStatus status) {
        // 设备按键状态
        if (otaListener != null) {
          otaListener.onRemoteStatusReceived(status);
        }
      }

      @Override
      public void onProgress(int cur, int all) {
        // 升级进度，cur当前升级进度，all总进度
        if (otaListener != null) {
          otaListener.onProgress(cur, all);
        }

      }

      @Override
      public void onError(int code, String message) {
        // 发生错误
        if (otaListener != null) {
          otaListener.onError(code, message);
        }
      }
    });
    // bleDevice must be non-null. Its Android BluetoothDevice is handed to the connector, and the
    // listeners above react once the connection is made.
    mBluzConnector.connect(bleDevice.getDevice());
  }

}
