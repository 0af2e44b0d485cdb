/*
 * Acknowledgement handler for one finish request from FinishSendTask. Any ack stops that attempt's
 * wait; a nonzero type ends the push with a command-send error only on the fifth attempt and only
 * when the user has not cancelled.
 */
package com.torsatec.penblesdk.utils;

import com.torsatec.penblesdk.Constants;
import com.torsatec.penblesdk.impl.ble.PacketListener;

class FinishAckCallback implements PacketListener {
    final FinishSendTask task;

    FinishAckCallback(FinishSendTask task){
        this.task = task;
    }

    @Override
    public void onChunk(byte[] value, int type) {
        task.waitingAck = false;
        if (type != 0) {
            if (task.helper.userInterrupted || task.retryCount + 1 < 5) {
            } else {
                task.helper.onPushError(Constants.OtaPushError.OTA_PUSH_ERROR_SEND_BLE_COMMAND_FAIL);
            }
        }
    }
}
