/*
 * Event and data strings for a Bluetooth LE notification, both starting as empty rather than null.
 */
package com.mivenix.farosh.models;

public class BleNotifyStatus {
    public String event = "";
    public String data = "";
}
