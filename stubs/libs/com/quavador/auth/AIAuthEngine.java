// Stand-in for the unserved speech SDK's authorisation engine. It holds the profile the licence
// server would issue; that server is not reachable, so the profile stays empty (never valid).
package com.quavador.auth;

public class AIAuthEngine {
    private static final AIAuthEngine INSTANCE = new AIAuthEngine();
    private final AIProfile mProfile = new AIProfile(null, null, null);

    public static AIAuthEngine getInstance() {
        return INSTANCE;
    }

    public AIProfile getProfile() {
        return mProfile;
    }
}
