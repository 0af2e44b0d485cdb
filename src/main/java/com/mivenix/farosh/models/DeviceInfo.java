package com.mivenix.farosh.models;

/**
 * Describes a device by its id, an activation int and optional Wi-Fi details. deviceId starts as
 * "". wifi stays null until it is assigned, and then its ssid, psk and status start empty.
 */
public class DeviceInfo {
    public String deviceId;
    public Wifi wifi;
    public int actived;

    public DeviceInfo() {
        deviceId = "";
    }

    public static class Wifi {
        public String ssid = "";
        public String psk = "";
        public String status = "";
    }
}
