/*
 * Restarts file sync after the device answers a sync-stop, reaching the receiver through
 * SyncStopCallback and SyncStopTask and resuming from its lastPosition with a true flag.
 */
package com.torsatec.penblesdk.impl.ble;

class ResumeSyncNestedTask implements Runnable {
    final SyncStopCallback callback;

    ResumeSyncNestedTask(SyncStopCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        SyncFileReceiver receiver = callback.stopTask.receiver;
        receiver.agent.syncFileStartInternal(receiver.sessionId, receiver.lastPosition, receiver.lastOffset, true,
                receiver.request, receiver.headResponse, receiver.tailResponse, receiver.voiceSink);
    }
}
