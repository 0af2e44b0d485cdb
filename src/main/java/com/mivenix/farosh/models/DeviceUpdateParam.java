/*
 * Bundles device id, current version and model name for an update check; it is built only through
 * create and has no accessors, so the values never change afterward.
 */
package com.mivenix.farosh.models;

/**
 * 描述: 设备检查更新请求参数
 */
public class DeviceUpdateParam {
    private String deviceId;
    private String oldVersion;
    private String modelName;

    private DeviceUpdateParam(String deviceId, String oldVersion, String modelName) {
        this.deviceId = deviceId;
        this.oldVersion = oldVersion;
        this.modelName = modelName;
    }

    public static DeviceUpdateParam create(String deviceId, String oldVersion, String modelName) {
        return new DeviceUpdateParam(deviceId, oldVersion, modelName);
    }
}
