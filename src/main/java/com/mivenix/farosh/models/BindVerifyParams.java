/*
 * Holds a device id and device model. It is built only through create, because the constructor is
 * private.
 */
package com.mivenix.farosh.models;

public class BindVerifyParams {
    public String deviceId;
    public String deviceModel;

    private BindVerifyParams(String deviceId, String deviceModel) {
        this.deviceId = deviceId;
        this.deviceModel = deviceModel;
    }

    public static BindVerifyParams create(String deviceId, String deviceModel) {
        return new BindVerifyParams(deviceId, deviceModel);
    }
}
