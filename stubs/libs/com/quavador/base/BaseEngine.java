// Stand-in for the unserved speech SDK: base of engines that check the authorisation profile.
package com.quavador.base;

import com.quavador.AIError;
import com.quavador.auth.ProfileState;
import com.quavador.common.Log;
import com.quavador.lite.BaseListener;

public class BaseEngine {
    private BaseListener mBaseListener;

    public void init(BaseListener listener) {
        mBaseListener = listener;
    }

    /** Reports the refused authorisation to the listener. */
    public void showErrorMessage(ProfileState state) {
        AIError error = state == null
                ? new AIError(ProfileState.ERR_NO_PROFILE, "engine not authorised (init not called)")
                : new AIError(state.getErrId(), state.getErrMsg());
        Log.e("BaseEngine", error.toString());
        if (mBaseListener != null) {
            mBaseListener.onError(error);
        }
    }

    /**
     * Counts one use of the scope against the profile's trial allowance.
     *
     * @return false (after reporting the error) when the profile does not allow a use
     */
    public boolean updateTrails(ProfileState state, String scope) {
        if (state == null || !state.isValid()) {
            showErrorMessage(state);
            return false;
        }
        return true;
    }
}
