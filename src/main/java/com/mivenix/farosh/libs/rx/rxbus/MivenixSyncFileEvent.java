/*
 * Carries one DeviceCache; the field is public and also has a getter and setter, so all three
 * reach the same reference.
 */
package com.mivenix.farosh.libs.rx.rxbus;

import com.mivenix.farosh.models.DeviceCache;

/**
 * 开始同步文件通知
 */
public class MivenixSyncFileEvent {

    public MivenixSyncFileEvent(DeviceCache cache){
        this.cache = cache;
    }
    public DeviceCache cache;

    public DeviceCache getCache() {
        return cache;
    }

    public void setCache(DeviceCache cache) {
        this.cache = cache;
    }
}
