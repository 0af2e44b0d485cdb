/*
 * Restarts the sync from the callback's lastPosition, marked as a resend, after the device answers
 * the stop that ResendTask sent on a packet gap.
 */
package com.torsatec.penblesdk.impl.wifi;

final class StopResumeTask implements Runnable {
    final StopSyncCallback stopCallback;

    StopResumeTask(StopSyncCallback stopCallback) {
        this.stopCallback = stopCallback;
    }

    @Override
    public void run() {
        FileSyncCallback callback = stopCallback.resendTask.syncCallback;
        callback.agent.startFileSync(callback.session, callback.scene, callback.lastPosition,
                callback.end, true, callback.statusCallback, callback.contentCallback);
    }
}
