/*
 * Pairs a libaums UsbFile with an Android UsbDevice in public fields; instances come only from
 * create, and neither argument is checked for null.
 */
package com.mivenix.farosh.libs.rx.rxbus;

import android.hardware.usb.UsbDevice;

import com.github.mjdev.libaums.fs.UsbFile;

/**
 * Otg连接后发送通知
 */
public class OtgDeviceEvent {

    public UsbFile file;
    public UsbDevice device;

    private OtgDeviceEvent(UsbFile file,  UsbDevice device){
        this.file = file;
        this.device = device;
    }

    public static OtgDeviceEvent  create(UsbFile file,  UsbDevice device){
        return new OtgDeviceEvent(file, device);
    }
}
