/*
 * Base state for native-engine wrappers: a class-wide library-loaded flag, a per-instance engine
 * handle and a started flag, plus guards that log under the Opus tag.
 */
package com.quavador.kernel;

import android.util.Log;

public abstract class Abs {
    protected final String TAG = "Opus";

    protected static boolean mLoadSoOk = false;

    protected long mEngineId = 0;

    protected boolean mIsStarted = false;

    protected boolean checkCore(String callMethod) {
        // A zero handle counts as no engine, so the guard returns false.
        if (mEngineId == 0) {
            Log.e(TAG, "core is null when call " + callMethod);
            return false;
        }
        return true;
    }

    protected boolean checkStart(String callMethod) {
        if (!mIsStarted) {
            Log.e(TAG, "must call realStart before call " + callMethod);
        }
        // The flag itself is returned; logging only happens when it is false.
        return mIsStarted;
    }
}
