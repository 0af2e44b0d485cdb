/*
 * Handles the reply to a loss-driven stop: unless another path already resumed the sync, it stops
 * the watchdog, claims syncFinished and queues StopResumeTask. The reply's content, even null, is
 * not examined.
 */
package com.torsatec.penblesdk.impl.wifi;

import com.torsatec.penblesdk.entity.AgentCallback;
import com.torsatec.penblesdk.entity.bean.wifipkg.response.FileSyncStopRsp;
import com.torsatec.penblesdk.utils.ThreadUtils;

final class StopSyncCallback implements AgentCallback.OnResponseWifi<FileSyncStopRsp> {
    final ResendTask resendTask;

    StopSyncCallback(ResendTask resendTask) {
        this.resendTask = resendTask;
    }

    @Override
    public void onCallback(FileSyncStopRsp data) {
        FileSyncCallback callback = resendTask.syncCallback;
        if (callback.syncFinished) {
            return;
        }
        callback.stopTimer();
        resendTask.syncCallback.syncFinished = true;

        ThreadUtils.execute(new StopResumeTask(this), "wifiFileSync");
    }
}
