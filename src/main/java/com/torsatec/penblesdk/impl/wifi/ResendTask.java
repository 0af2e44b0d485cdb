package com.torsatec.penblesdk.impl.wifi;

/**
 * Asks the device to stop the sync and enters packet-loss mode so the stream is resumed from
 * lastPosition.
 */
final class ResendTask implements Runnable {
    final FileSyncCallback syncCallback;

    ResendTask(FileSyncCallback syncCallback) {
        this.syncCallback = syncCallback;
    }

    @Override
    public void run() {
        StopSyncCallback stopCallback = new StopSyncCallback(this);
        // Set before the stop is queued; the stop-reply handler reads it to decide whether to keep
        // the content handler.
        syncCallback.agent.packetLossStopSync = true;
        syncCallback.agent.fileSyncStop(syncCallback.session, syncCallback.scene, stopCallback);
        syncCallback.startTimer();
    }
}
