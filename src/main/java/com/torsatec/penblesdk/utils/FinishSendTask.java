/*
 * Sends the finish command (51) with the uid and a mode value, making up to five attempts until
 * the device replies. Each attempt registers a FinishAckCallback and a FinishResponseCallback
 * bound to this task, and they signal back through its package-private fields. The ack clears
 * waitingAck to cut the wait short; the response sets finished and shuts down the executor to end
 * the loop. The task must run on the executor passed in, because shutting that executor down is
 * the stop signal.
 */
package com.torsatec.penblesdk.utils;

import com.torsatec.penblesdk.Constants;
import com.torsatec.penblesdk.entity.packet.TimestampModePacket;
import com.torsatec.penblesdk.impl.ble.BleController;

import java.util.concurrent.ThreadPoolExecutor;

class FinishSendTask implements Runnable {
    boolean finished;
    int retryCount;
    boolean waitingAck;
    final int mode;
    final OtaPushHelper helper;
    final BleController bleController;
    final ThreadPoolExecutor executor;

    FinishSendTask(OtaPushHelper helper, ThreadPoolExecutor executor, BleController bleController, int mode){
        this.helper = helper;
        this.executor = executor;
        this.bleController = bleController;
        this.mode = mode;
        this.finished = false;
        this.retryCount = 0;
        this.waitingAck = false;
    }

    @Override
    public void run() {
        // Stops once the response set finished, after five attempts, or once the pool is shut
        // down.
        while (!finished && retryCount < 5 && !executor.isShutdown()) {
            TntBleLog.i(helper.TAG, "sendFinish count:" + retryCount);
            if (bleController == null || !bleController.isConnected()) {
                TntBleLog.i(helper.TAG, "bluetoothLeOperation is disconnect");
                // A disconnect ends the task silently, with no error report.
                return;
            }
            waitingAck = true;
            boolean success = bleController.sendRequest(new int[]{51}
                    , new TimestampModePacket(helper.otaUid, mode).toBytes(), new FinishAckCallback(this), new FinishResponseCallback(this));
            if (!success) {
                waitingAck = false;
                if (helper.otaListener != null) {
                    // Only a failure on the last try reports the error.
                    if (helper.userInterrupted || retryCount < 4) {

                    } else
                        helper.otaListener.otaPushError(Constants.OtaPushError.OTA_PUSH_ERROR_SEND_BLE_COMMAND_FAIL);
                }
            }
            // Waits up to 10 × 600 ms = 6 s for an ack. A failed send has already cleared
            // waitingAck, so the next attempt follows after about 600 ms. Once acked, the loop
            // sends again at once unless the response has already stopped it.
            for (int j = 0; j < 10; j++) {
                // Nothing else can notify this fresh local lock, so the wait works as a timed
                // pause.
                final Object finishLock = new Object();
                synchronized (finishLock) {
                    finishLock.notify();
                    try {
                        finishLock.wait(600);
                    } catch (InterruptedException e1) {
                        TntBleLog.e(helper.TAG, e1, "sendFinish : count:" + retryCount);
                    }
                    finishLock.notify();
                }
                if (!waitingAck)
                    break;
            }
            // An acked attempt with no response still counts, so five silent attempts end the task
            // after about 30 s at most.
            retryCount++;
        }
        TntBleLog.i(helper.TAG, "sendFinish executorService purge if (isResult(" + finished + ") || count(" + retryCount + ") >= 5 || isShutdown(" + executor.isShutdown() + "))");
    }
}
