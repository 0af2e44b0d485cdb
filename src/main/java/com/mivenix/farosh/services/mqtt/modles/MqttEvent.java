/*
 * Carries one MQTT message both ways. Outgoing commands are built by one assemble method each and
 * then serialized with toJson; incoming ones are filled by Gson from the same four fields. getData
 * hands the payload to MqttManager as text so that it can be parsed again into the expected type.
 */
package com.mivenix.farosh.services.mqtt.modles;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.mivenix.farosh.models.DeviceCache;
import com.mivenix.farosh.models.DeviceStatus;
import com.mivenix.farosh.models.PlayBackSyncInfo;

import java.util.List;

/**
 * One MQTT message, in both directions: {"cmd": .., "type": .., "data": .., "time": ms}.
 * Replies from the device keep the request's type with "_res" appended (device_status ->
 * device_status_res); a set of properties is answered by device_property_res, and sync/delete
 * progress by file_operation_status.
 */
public class MqttEvent {
    public static final String CMD_DEV_INFO = "dev_info";
    public static final String CMD_PASS_THROUGH = "pass_through";

    public static final String TYPE_CONNECT = "connect";
    public static final String TYPE_DEVICE_STATUS = "device_status";
    public static final String TYPE_DEVICE_PROPERTY = "device_property";
    public static final String TYPE_DEVICE_DOWN_PROGRESS = "device_down_progress";
    public static final String TYPE_FILE_INQUIRY = "file_inquiry";
    public static final String TYPE_FILE_SYNC = "file_sync";
    public static final String TYPE_FILE_DELETE = "file_delete";

    private String cmd;
    private String type;
    /**
     * A JSON value, object or array; callers parse it again with Gson.
     */
    private JsonElement data;
    /**
     * Set to the current time in milliseconds by assemble; on incoming events it is whatever the
     * sender wrote.
     */
    private long time;

    /**
     * Gson fills an incoming event through this empty constructor.
     */
    public MqttEvent() {
    }

    public String getCmd() {
        return cmd;
    }

    public String getType() {
        return type;
    }

    /**
     * The data as JSON text; data sent as a JSON string is returned as that string's content.
     */
    public String getData() {
        if (data == null || data.isJsonNull()) {
            return null;
        }
        // Data sent as a JSON string is unwrapped. A string holding the text of an array yields
        // that array text, and an actual array yields the same text through toString, so handle
        // parses both alike.
        if (data.isJsonPrimitive() && data.getAsJsonPrimitive().isString()) {
            return data.getAsString();
        }
        return data.toString();
    }

    public long getTime() {
        return time;
    }

    public void assembleConnect() {
        assemble(CMD_DEV_INFO, TYPE_CONNECT, null);
    }

    public void assembleDeviceStatusInquiry() {
        assemble(CMD_PASS_THROUGH, TYPE_DEVICE_STATUS, null);
    }

    public void assembleDeviceStatusSet(DeviceStatus status) {
        assemble(CMD_PASS_THROUGH, TYPE_DEVICE_PROPERTY, status);
    }

    public void assembleDeviceDownProgress() {
        assemble(CMD_PASS_THROUGH, TYPE_DEVICE_DOWN_PROGRESS, null);
    }

    public void assembleCacheInquiry() {
        assemble(CMD_PASS_THROUGH, TYPE_FILE_INQUIRY, null);
    }

    public void assembleCacheSync(List<DeviceCache> caches) {
        assemble(CMD_PASS_THROUGH, TYPE_FILE_SYNC, caches);
    }

    /**
     * Same request as assembleCacheSync, for a record opened in playback (userId, recordId,
     * isDelete as in DeviceCache).
     */
    public void assemblePlaybackCacheSync(List<PlayBackSyncInfo> infos) {
        assemble(CMD_PASS_THROUGH, TYPE_FILE_SYNC, infos);
    }

    public void assembleCacheDelete(List<DeviceCache> caches) {
        assemble(CMD_PASS_THROUGH, TYPE_FILE_DELETE, caches);
    }

    private void assemble(String cmd, String type, Object data) {
        this.cmd = cmd;
        this.type = type;
        // Null data stays null, and Gson by default writes no null fields, so such a command has
        // no "data" key. Other data is converted to a tree now, and later changes to the passed
        // object are not sent.
        this.data = data == null ? null : new Gson().toJsonTree(data);
        // Each assemble call stamps a new time, so reusing an event for a second command updates
        // it.
        this.time = System.currentTimeMillis();
    }

    public String toJson() {
        // Writes cmd, type, data and time; the static constants are left out, as Gson skips static
        // fields by default.
        return new Gson().toJson(this);
    }
}
