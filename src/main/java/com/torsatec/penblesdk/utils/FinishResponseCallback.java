/*
 * Handles the device's reply to a finish request and settles how the push ends. The first reply
 * shuts down the finish pool, which both stops FinishSendTask's retry loop and turns any later
 * reply into a no-op. A reply for another uid, or one arriving after a cancel, is then dropped
 * without any report.
 */
package com.torsatec.penblesdk.utils;

import com.torsatec.penblesdk.entity.bean.blepkg.response.AppFotaPackFinishRsp;
import com.torsatec.penblesdk.impl.ble.PacketHandler;

import java.io.IOException;

class FinishResponseCallback implements PacketHandler {
    final FinishSendTask task;

    FinishResponseCallback(FinishSendTask task){
        this.task = task;
    }

    @Override
    public void handlePacket(byte[] result) {
        if (!task.executor.isShutdown()) {
            task.executor.shutdown();
            TntBleLog.i(task.helper.TAG, "sendFinish executorService purge isResult");
            // This is set before parsing, so even an unparsable reply stops the retries and
            // reports nothing.
            task.finished = true;
            AppFotaPackFinishRsp finishResponse = null;
            try {
                finishResponse = new AppFotaPackFinishRsp(result);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (finishResponse != null) {
                if (finishResponse.getUid() == task.helper.otaUid) {
                    if (!task.helper.userInterrupted) {
                        int status = finishResponse.getStatus();
                        // Status 2 leaves sending true, the file open and the command handlers
                        // registered, so the push stays active.
                        if (status == 2) {
                            TntBleLog.i(task.helper.TAG, "status=2 waiting call message");
                        } else {
                            task.helper.sending = false;
                            if (task.helper.otaFile != null) {
                                try {
                                    task.helper.otaFile.close();
                                } catch (IOException e) {
                                }
                                task.helper.otaFile = null;
                            }
                            TntBleLog.i(task.helper.TAG, "removeResponse OtaPushCallback");
                            // Drops the pending handlers for commands 50 and 52 that sendStart
                            // registered.
                            task.bleController.removePending(50);
                            task.bleController.removePending(52);
                            if (status == 0) {
                                if (task.helper.otaListener != null)
                                    task.helper.otaListener.otaPushFinish();
                            } else {
                                // Any other nonzero status becomes an error through
                                // handleDeviceStatus, which also runs onPushError's cleanup.
                                task.helper.handleDeviceStatus(status);
                            }
                        }
                    }
                }
            }
        }
    }
}
