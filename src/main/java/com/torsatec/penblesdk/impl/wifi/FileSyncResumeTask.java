/*
 * Restarts the sync from the callback's lastPosition, marked as a resend, when the last content
 * packet arrives during a packet-loss stop.
 */
package com.torsatec.penblesdk.impl.wifi;

final class FileSyncResumeTask implements Runnable {
    final FileSyncCallback syncCallback;

    FileSyncResumeTask(FileSyncCallback syncCallback) {
        this.syncCallback = syncCallback;
    }

    @Override
    public void run() {
        FileSyncCallback callback = syncCallback;
        callback.agent.startFileSync(callback.session, callback.scene, callback.lastPosition,
                callback.end, true, callback.statusCallback, callback.contentCallback);
    }
}
