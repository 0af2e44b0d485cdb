// Stand-in for the unserved speech SDK: the result of an authorisation (profile) check.
package com.quavador.auth;

public class ProfileState {
    /** Error id reported when no valid authorisation profile exists (stand-in's own code). */
    public static final int ERR_NO_PROFILE = 70601;

    private final boolean valid;
    private final int errId;
    private final String errMsg;

    public ProfileState(boolean valid, int errId, String errMsg) {
        this.valid = valid;
        this.errId = errId;
        this.errMsg = errMsg;
    }

    public boolean isValid() {
        return valid;
    }

    public int getErrId() {
        return errId;
    }

    public String getErrMsg() {
        return errMsg;
    }

    @Override
    public String toString() {
        return "ProfileState{valid=" + valid + ", errId=" + errId + ", errMsg='" + errMsg + "'}";
    }
}
