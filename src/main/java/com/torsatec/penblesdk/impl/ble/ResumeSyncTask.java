/*
 * Restarts file sync for a receiver from its lastPosition with a true flag; scheduled when a tail
 * response arrives during recovery or before any data.
 */
package com.torsatec.penblesdk.impl.ble;

class ResumeSyncTask implements Runnable {
    final SyncFileReceiver receiver;

    ResumeSyncTask(SyncFileReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public void run() {
        SyncFileReceiver r = receiver;
        r.agent.syncFileStartInternal(r.sessionId, r.lastPosition, r.lastOffset, true,
                r.request, r.headResponse, r.tailResponse, r.voiceSink);
    }
}
