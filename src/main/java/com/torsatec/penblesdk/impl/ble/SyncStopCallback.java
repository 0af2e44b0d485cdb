/*
 * Handles the device's reply to the sync-stop sent by SyncStopTask: it stops the timeout watch and
 * schedules ResumeSyncNestedTask to resume from lastPosition.
 */
package com.torsatec.penblesdk.impl.ble;

import com.torsatec.penblesdk.entity.AgentCallback;
import com.torsatec.penblesdk.entity.bean.blepkg.response.SyncRecFileStopRsp;
import com.torsatec.penblesdk.utils.ThreadUtils;

class SyncStopCallback implements AgentCallback.OnResponse<SyncRecFileStopRsp> {
    final SyncStopTask stopTask;

    SyncStopCallback(SyncStopTask stopTask) {
        this.stopTask = stopTask;
    }

    @Override
    public void onCallback(SyncRecFileStopRsp value) {
        SyncFileReceiver receiver = stopTask.receiver;
        // Only the first path that sets stopRequested may restart, so a later reply is ignored.
        if (receiver.stopRequested) return;
        receiver.stopWatchExecutor();
        receiver.stopRequested = true;
        ThreadUtils.execute(new ResumeSyncNestedTask(this), "syncFileStart");
    }
}
