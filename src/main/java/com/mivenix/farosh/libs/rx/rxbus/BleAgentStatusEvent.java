/*
 * Gathers what a BLE device agent can report (battery level, Bluetooth status, connect or scan
 * failure, the device, and record start, stop and state responses) into one event object. Values
 * are set through the nested Builder and read through getters only; there are no setters. Any
 * field the builder never sets stays 0 for battery and null for the rest, so a subscriber should
 * check the field it needs.
 */
package com.mivenix.farosh.libs.rx.rxbus;

import com.torsatec.penblesdk.Constants;
import com.torsatec.penblesdk.entity.BleDevice;
import com.torsatec.penblesdk.entity.BluetoothStatus;
import com.torsatec.penblesdk.entity.bean.blepkg.response.GetStateRsp;
import com.torsatec.penblesdk.entity.bean.blepkg.response.RecordStartRsp;
import com.torsatec.penblesdk.entity.bean.blepkg.response.RecordStopRsp;

public class BleAgentStatusEvent {
  private int battery;
  private BluetoothStatus bluetoothStatus;
  private Constants.ConnectBleFailed connectBleFailed;
  private BleDevice bleDevice;
  private Constants.ScanFailed scanFailed;
  private RecordStopRsp recordStopRsp;
  private GetStateRsp getStateRsp;
  private RecordStartRsp recordStartRsp;

  public int getBattery() {
    return battery;
  }

  public BluetoothStatus getBluetoothStatus() {
    return bluetoothStatus;
  }

  public Constants.ConnectBleFailed getConnectBleFailed() {
    return connectBleFailed;
  }

  public BleDevice getBleDevice() {
    return bleDevice;
  }

  public Constants.ScanFailed getScanFailed() {
    return scanFailed;
  }

  public RecordStopRsp getRecordStopRsp() {
    return recordStopRsp;
  }

  public GetStateRsp getGetStateRsp() {
    return getStateRsp;
  }

  public RecordStartRsp getRecordStartRsp() {
    return recordStartRsp;
  }

  public static class Builder {

    /**
     * Each setter call mutates this; build copies it instead of handing it out, so later builder
     * calls do not change an event already built.
     */
    private BleAgentStatusEvent target = new BleAgentStatusEvent();

    public Builder() {
    }

    public Builder battery(int battery) {
      target.battery = battery;
      return this;
    }

    public  Builder bluetoothStatus(BluetoothStatus bluetoothStatus) {
      target.bluetoothStatus = bluetoothStatus;
      return this;
    }

    public Builder connectBleFailed(Constants.ConnectBleFailed connectBleFailed) {
      target.connectBleFailed = connectBleFailed;
      return this;
    }

    public Builder bleDevice(BleDevice bleDevice) {
      target.bleDevice = bleDevice;
      return this;
    }

    public Builder scanFailed(Constants.ScanFailed scanFailed) {
      target.scanFailed = scanFailed;
      return this;
    }

    public Builder recordStopRsp(RecordStopRsp recordStopRsp) {
      target.recordStopRsp = recordStopRsp;
      return this;
    }

    public Builder getStateRsp(GetStateRsp getStateRsp) {
      target.getStateRsp = getStateRsp;
      return this;
    }

    public Builder recordStartRsp(RecordStartRsp recordStartRsp) {
      target.recordStartRsp = recordStartRsp;
      return this;
    }

    public BleAgentStatusEvent build() {
      return new BleAgentStatusEvent(this.target);
    }
  }

  /**
   * Gives an event with every field at its default, 0 or null.
   */
  public BleAgentStatusEvent() {}

  /**
   * Copies field references, not the objects behind them, so a built event shares its device and
   * response objects with the builder's target.
   */
  private BleAgentStatusEvent(BleAgentStatusEvent target) {
    this.battery = target.battery;
    this.bluetoothStatus = target.bluetoothStatus;
    this.connectBleFailed = target.connectBleFailed;
    this.bleDevice = target.bleDevice;
    this.scanFailed = target.scanFailed;
    this.recordStopRsp = target.recordStopRsp;
    this.getStateRsp = target.getStateRsp;
    this.recordStartRsp = target.recordStartRsp;
  }
}
