/*
 * Abstract lifecycle for native engine wrappers, where subclasses implement set, start, feed,
 * stop, cancel and release and can use two guards to reject calls made without an engine handle or
 * before start. The negative ERROR_ constants are distinct codes for library, core, start and data
 * failures.
 */
package com.quavador.kernel;

import com.quavador.common.Log;

public abstract class AbsKernel {
    /**
     * Static, so one value is shared by every subclass instance.
     */
    protected static boolean mLoadSoOk = false;
    protected static final int ERROR_SO = -1;
    protected static final int ERROR_CORE = -2;
    protected static final int ERROR_START = -3;
    protected static final int ERROR_DATA = -4;

    protected long mEngineId = 0;
    protected boolean mIsStarted = false;

    public abstract int set(String param);

    public abstract boolean start(String param);

    public abstract int feed(int type, byte[] data, int size);

    public abstract int stop();

    public abstract int cancel();

    public abstract int release();

    /**
     * Unlike Abs, the caller supplies the log tag here.
     */
    protected boolean checkCore(String tag, String callMethod) {
        if (mEngineId == 0) {
            Log.e(tag, "core is null when call " + callMethod);
            return false;
        }
        return true;
    }

    protected boolean checkStart(String tag, String callMethod) {
        // A false result is both logged and returned.
        if (!mIsStarted) {
            Log.e(tag, "must call realStart before call " + callMethod);
        }
        return mIsStarted;
    }
}
