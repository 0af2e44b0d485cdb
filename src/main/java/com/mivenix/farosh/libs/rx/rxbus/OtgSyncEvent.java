/*
 * Bundles a list of UsbFile entries with a list of DeviceCache records for file sync; both lists
 * are stored by reference, so later changes the sender makes to either list are visible to
 * subscribers.
 */
package com.mivenix.farosh.libs.rx.rxbus;

import com.github.mjdev.libaums.fs.UsbFile;
import com.mivenix.farosh.models.DeviceCache;

import java.util.List;

/**
 * 开始同步文件通知
 */
public class OtgSyncEvent {

    public List<UsbFile> usbFiles;
    public List<DeviceCache> deviceCaches;

    private OtgSyncEvent(List<UsbFile> usbFiles, List<DeviceCache> deviceCaches){

        this.usbFiles = usbFiles;
        this.deviceCaches = deviceCaches;
    }

    public static OtgSyncEvent create(List<UsbFile> usbFiles, List<DeviceCache> deviceCaches){
        return new OtgSyncEvent(usbFiles, deviceCaches);
    }
}
