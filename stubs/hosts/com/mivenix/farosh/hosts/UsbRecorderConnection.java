package com.mivenix.farosh.hosts;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowUsbDeviceConnection;

/**
 * Stands in for the USB link to the plugged-in {@link UsbRecorder}: a Robolectric shadow of
 * UsbDeviceConnection (enable with {@code @Config(shadows = UsbRecorderConnection.class)}) whose
 * bulk transfers go to the recorder, outgoing ones as commands and data, incoming ones as its
 * answers. GET MAX LUN answers 0 (one unit).
 */
@Implements(UsbDeviceConnection.class)
public class UsbRecorderConnection extends ShadowUsbDeviceConnection {

    @Implementation
    @Override
    protected boolean claimInterface(UsbInterface intf, boolean force) {
        return UsbRecorder.current != null;
    }

    @Implementation
    @Override
    protected boolean releaseInterface(UsbInterface intf) {
        return true;
    }

    @Implementation
    @Override
    protected int controlTransfer(int requestType, int request, int value, int index, byte[] buffer, int length,
                                  int timeout) {
        if (request == 0xfe && buffer != null && length > 0) {
            buffer[0] = 0;
            return 1;
        }
        // Every other control request returns 0 and leaves the buffer untouched, whereas the real
        // UsbDeviceConnection sends it to the device and returns the bytes moved, or a negative
        // value on failure.
        return 0;
    }

    @Implementation
    @Override
    protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int offset, int length, int timeout) {
        UsbRecorder recorder = UsbRecorder.current;
        if (recorder == null) {
            return -1;
        }
        // The timeout is ignored here, and the transfer never blocks waiting for the device.
        return endpoint.getDirection() == UsbConstants.USB_DIR_IN
                ? recorder.bulkIn(buffer, offset, length)
                : recorder.bulkOut(buffer, offset, length);
    }

    @Implementation
    @Override
    protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int length, int timeout) {
        return bulkTransfer(endpoint, buffer, 0, length, timeout);
    }
}
