// Stand-in for the unserved speech SDK: the device's authorisation profile. The profile is issued
// by the SDK's licence server after activation with the product keys; no such server is reachable,
// so the profile is empty and no scope is valid.
package com.quavador.auth;

public class AIProfile {
    private final String productId;
    private final String deviceName;
    private final String deviceSecret;

    AIProfile(String productId, String deviceName, String deviceSecret) {
        this.productId = productId;
        this.deviceName = deviceName;
        this.deviceSecret = deviceSecret;
    }

    public String getProductId() {
        return productId;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String getDeviceSecret() {
        return deviceSecret;
    }

    /** @param scope the engine scope, e.g. "vad" */
    public ProfileState isProfileValid(String scope) {
        // Only a profile issued by the licence server can make a scope valid; the stand-in holds none.
        return new ProfileState(false, ProfileState.ERR_NO_PROFILE,
                "no authorisation profile for scope " + scope);
    }
}
