/*
 * Holds a device id and a from value behind a private constructor. create is the only way to build
 * one, and neither field has a getter.
 */
package com.mivenix.farosh.models;

public class UnbindDeviceParams {
    private UnbindDeviceParams(String deviceId, String from) {
        this.deviceId = deviceId;
        this.from = from;
    }

    private String deviceId;
    private String from;

    public static UnbindDeviceParams create(String deviceId, String from) {
        return new UnbindDeviceParams(deviceId, from);
    }
}
