/*
 * Mutable holder for one scanned network. level is stored as given, so the caller maps raw signal
 * strength into 0..3 before calling setLevel.
 */
package com.mivenix.farosh.models;

/**
 * A scanned Wi-Fi network: name (SSID), signal level 0..3, and whether the phone is on it.
 */
public class Wifi {
    private String name;
    private int level;
    private boolean connected;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public boolean isConnected() {
        return connected;
    }

    public void setConnected(boolean connected) {
        this.connected = connected;
    }
}
