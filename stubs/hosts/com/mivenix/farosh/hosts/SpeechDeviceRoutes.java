package com.mivenix.farosh.hosts;

import com.google.gson.JsonObject;

/**
 * Stands in for the speech-device endpoint of the backend: POST business/mqtt/device/unbind
 * {deviceId, from} unbinds the user's device, which then tells the apps it is gone and leaves.
 */
public final class SpeechDeviceRoutes {
    private SpeechDeviceRoutes() {
    }

    public static void install(Backend backend, SpeechDevice device) {
        backend.route("POST", "business/mqtt/device/unbind", r -> {
            Store.User user = r.user();
            String deviceId = r.json(JsonObject.class).get("deviceId").getAsString();
            if (!deviceId.equals(device.deviceId) || device.userId != user.userId) {
                throw new Backend.Failure("1", "设备未绑定");
            }
            device.goOffline();
            device.userId = 0;
            return null;
        });
    }
}
