package com.mivenix.farosh.models;

/**
 * Holds a device id and device model, built only through create because the constructor is
 * private.
 */
public class DevBindBody {
    public String deviceId;
    public String deviceModel;

    private DevBindBody(String deviceId, String deviceModel) {
        this.deviceId = deviceId;
        this.deviceModel = deviceModel;
    }

    public static DevBindBody create(String deviceId, String deviceModel) {
        return new DevBindBody(deviceId, deviceModel);
    }
}
