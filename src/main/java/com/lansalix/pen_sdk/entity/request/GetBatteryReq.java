/*
 * Request payload with one int value; it can only be built through create, since the constructor
 * is private.
 */
package com.lansalix.pen_sdk.entity.request;

/**
 * 获取设备电量信息
 */
public class GetBatteryReq {
    public int value;

    private GetBatteryReq(int value) {
        this.value = value;
    }

    public static GetBatteryReq create(int value) {
        return new GetBatteryReq(value);
    }
}
