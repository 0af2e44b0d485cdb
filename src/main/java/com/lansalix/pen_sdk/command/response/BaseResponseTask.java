/*
 * Shared base for tasks that act on a device notification. It holds the callback and the raw
 * bytes, and its doTask clears the request executor's has-response flag.
 */
package com.lansalix.pen_sdk.command.response;

import android.util.Log;

import com.lansalix.BleAgent;
import com.lansalix.pen_sdk.command.request.CommandRequestExecutorSample;
import com.lansalix.pen_sdk.tasks.BaseTask;

public class BaseResponseTask extends BaseTask {
    protected BleAgent.DeviceNotifyAndMessageCallBack deviceNotifyCallBack;
    /**
     * Raw notification bytes; the subclasses that parse them read their fields from index 10 on.
     */
    protected byte[] data;

    public BaseResponseTask(BleAgent.DeviceNotifyAndMessageCallBack deviceNotifyCallBack, byte[] data) {
        super();
        this.deviceNotifyCallBack = deviceNotifyCallBack;
        this.data = data;
    }

    @Override
    public void doTask() {
        Log.i(BaseResponseTask.class.getSimpleName(),"BaseResponseTask id="+getId());
        // Every subclass here calls super.doTask() first, so this reset happens before any
        // callback runs.
        CommandRequestExecutorSample.getInstance().resetHasResponse();
    }
}
