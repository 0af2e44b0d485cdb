/*
 * Holds one device-support entry: a title and content text plus hot, last and online flags, tagged
 * with the device type it applies to. Instances come only from create, which passes every value to
 * the private constructor. Afterwards only the online flag and the device type can be changed;
 * title, content, hot and last stay as created.
 */
package com.mivenix.farosh.models;

public class DeviceSupportMessage {
    private String deviceType;// 1. 每条 message支持 设备类型信息，可以公用，也可以不同
    private String title;
    private String content;
    private boolean isHot;
    private boolean isLast;
    private boolean isOnline;

    public String getTitle() {
        return this.title;
    }

    public String getContent() {
        return this.content;
    }

    public boolean isHot() {
        return this.isHot;
    }

    public boolean isLast() {
        return this.isLast;
    }

    private DeviceSupportMessage(String deviceType, String title, String content, boolean isHot, boolean isLast, boolean isOnLine) {
        this.deviceType = deviceType;
        this.title = title;
        this.content = content;
        this.isHot = isHot;
        this.isLast = isLast;
        this.isOnline = isOnLine;
    }

    public static DeviceSupportMessage create(String deviceType, String title, String content, boolean isHot, boolean isLast, boolean isOnLine) {
        return new DeviceSupportMessage(deviceType, title, content, isHot, isLast, isOnLine);
    }

    public boolean isOnline() {
        return isOnline;
    }

    /**
     * One of only two mutators here; changing the online flag leaves the hot and last flags
     * untouched.
     */
    public void setOnline(boolean online) {
        isOnline = online;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }
}
