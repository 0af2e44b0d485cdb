/*
 * Snapshot of a device's state: Bluetooth status, device message, recording responses, and the
 * scanning, unbind and OTA flags. It can be created only through the nested Builder. The builder's
 * setters write into a private target, and build() copies that target into a new instance, so
 * later builder calls do not change a state that was already built. After building, only btStatus
 * can change, through setBtStatus.
 */
package com.lansalix.pen_sdk.ble.data;

import com.lansalix.pen_sdk.entity.response.ErrorMessageRsp;
import com.lansalix.pen_sdk.entity.response.RecordStopRsp;

/**
 * <p>描述：设备的状态</p>
 */
public class BleDeviceState {

    private boolean isScanning;
    private BtStatus btStatus;
    private BleDeviceMessage bleDeviceMessage;
    private RecordOpRsp recordOpRsp;
    private boolean isUnBinded;
    private RecordStopRsp recordStopRsp;
    private ErrorMessageRsp errorMessageRsp;
    private boolean isOta;

    private BleDeviceState() {
    }

    /**
     * Copies field by field; referenced objects such as bleDeviceMessage and the response objects
     * are shared between the copies, not duplicated.
     */
    private BleDeviceState(BleDeviceState target) {
        this.bleDeviceMessage = target.bleDeviceMessage;
        this.btStatus = target.btStatus;
        this.recordOpRsp = target.recordOpRsp;
        this.isUnBinded = target.isUnBinded;
        this.isScanning = target.isScanning;
        this.recordStopRsp = target.recordStopRsp;
        this.errorMessageRsp = target.errorMessageRsp;
        this.isOta = target.isOta;
    }

    public boolean isScanning() {
        return isScanning;
    }

    public BtStatus getBtStatus() {
        return btStatus;
    }

    /**
     * The only mutator on a built state; every other field is fixed when the builder builds it.
     */
    public void setBtStatus(BtStatus btStatus) {
        this.btStatus = btStatus;
    }

    public BleDeviceMessage getBleDeviceMessage() {
        return bleDeviceMessage;
    }

    public RecordOpRsp getRecordOpRsp() {
        return recordOpRsp;
    }

    public RecordStopRsp getRecordStopRsp() {
        return recordStopRsp;
    }

    public ErrorMessageRsp getErrorMessageRsp() {
        return errorMessageRsp;
    }

    public boolean isOta() {
        return isOta;
    }

    public static class Builder {
        /**
         * Kept across build() calls, so one builder can produce several states, each holding the
         * values set up to that call; unset fields stay null or false.
         */
        private BleDeviceState target;

        public Builder() {
            target = new BleDeviceState();
        }

        public Builder btStatus(BtStatus val) {
            target.btStatus = val;
            return this;
        }

        public Builder bleDeviceMessage(BleDeviceMessage val) {
            target.bleDeviceMessage = val;
            return this;
        }

        public Builder recordOpRsp(RecordOpRsp val) {
            target.recordOpRsp = val;
            return this;
        }

        public Builder isUnBinded(boolean val) {
            target.isUnBinded = val;
            return this;
        }

        public Builder isScanning(boolean val) {
            target.isScanning = val;
            return this;
        }

        public Builder isOta(boolean val) {
            target.isOta = val;
            return this;
        }

        public Builder recordStopRsp(RecordStopRsp val) {
            target.recordStopRsp = val;
            return this;
        }

        public Builder errorMessageRsp(ErrorMessageRsp val) {
            target.errorMessageRsp = val;
            return this;
        }

        public BleDeviceState build() {
            return new BleDeviceState(target);
        }

    }
}
