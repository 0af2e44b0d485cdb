/*
 * Stops any running BLE scan, waits 400 ms, then asks the BleManager singleton to connect the
 * given device. Results are reported through the supplied GATT callback.
 */
package com.lansalix.pen_sdk.command;

import com.lansalix.pen_sdk.ble.BleManager;
import com.lansalix.pen_sdk.ble.callback.BleGattCallback;
import com.lansalix.pen_sdk.ble.data.BleDevice;

/**
 * 连接蓝牙任务
 */
public class ConnectBleRunnable implements Runnable {

  private BleDevice bleDevice;

  private BleGattCallback bleGattCallback;

  public ConnectBleRunnable(BleDevice bleDevice, BleGattCallback bleGattCallback) {
    this.bleDevice = bleDevice;
    this.bleGattCallback = bleGattCallback;
  }

  @Override
  public void run() {
    BleManager.getInstance().cancelScan();
    try {
      // Blocks the calling thread. An interrupt only prints the trace, and the connect below still
      // runs.
      Thread.sleep(400);
    } catch (InterruptedException e) {
      e.printStackTrace();
    }
    BleManager.getInstance().connect(bleDevice, bleGattCallback);
  }
}
