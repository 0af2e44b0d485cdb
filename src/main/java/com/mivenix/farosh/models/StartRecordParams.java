/*
 * Holds the device id and the source for a start-recording request, built only through create; it
 * has getters but no setters, so both values stay fixed.
 */
package com.mivenix.farosh.models;

public class StartRecordParams {
    private String deviceId;
    private String from;// 开始录音来源 APP ,可不传

    private StartRecordParams(String deviceId, String from) {
        this.deviceId = deviceId;
        this.from = from;
    }

    public static StartRecordParams create(String deviceId,
                                           String from) {
        return new StartRecordParams(deviceId, from);
    }

    public String getDeviceId() {
        return this.deviceId;
    }

    public String getFrom() {
        return this.from;
    }
}
