/*
 * Carries one flag, isStart, for a recording operation response; the private constructor means
 * instances come only from create, and setStart can change the flag later.
 */
package com.lansalix.pen_sdk.ble.data;

/**
 * <p>描述：录音操作的响应</p>
 */
public class RecordOpRsp {

    private boolean isStart;

    private RecordOpRsp(boolean isStart) {
        this.isStart = isStart;
    }

    public static RecordOpRsp create(boolean isStart) {
        return new RecordOpRsp(isStart);
    }

    public boolean isStart() {
        return isStart;
    }

    public void setStart(boolean start) {
        isStart = start;
    }
}
