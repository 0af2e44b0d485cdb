package com.mivenix.farosh.services.mqtt.modles;

/**
 * Body of an MQTT info_error/comm message; the app only passes it on and reads no field of it.
 */
public class RecordErrorInfo {
}
