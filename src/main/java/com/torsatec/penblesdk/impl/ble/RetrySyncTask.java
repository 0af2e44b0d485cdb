/*
 * Makes the same restart call as ResumeSyncTask, but is scheduled when an end-of-data packet with
 * a code other than 1 arrives during recovery.
 */
package com.torsatec.penblesdk.impl.ble;

class RetrySyncTask implements Runnable {
    final SyncFileReceiver receiver;

    RetrySyncTask(SyncFileReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public void run() {
        SyncFileReceiver r = receiver;
        r.agent.syncFileStartInternal(r.sessionId, r.lastPosition, r.lastOffset, true,
                r.request, r.headResponse, r.tailResponse, r.voiceSink);
    }
}
