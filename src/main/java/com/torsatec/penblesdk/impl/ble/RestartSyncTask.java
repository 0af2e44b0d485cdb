/*
 * Restarts file sync for the receiver owned by a timed-out TimeoutWatchTask, passing its session
 * id, lastPosition, lastOffset, a true flag, its callbacks and its data sink.
 */
package com.torsatec.penblesdk.impl.ble;

class RestartSyncTask implements Runnable {
    final TimeoutWatchTask timeoutTask;

    RestartSyncTask(TimeoutWatchTask timeoutTask) {
        this.timeoutTask = timeoutTask;
    }

    @Override
    public void run() {
        SyncFileReceiver receiver = timeoutTask.receiver;
        receiver.agent.syncFileStartInternal(receiver.sessionId, receiver.lastPosition, receiver.lastOffset, true,
                receiver.request, receiver.headResponse, receiver.tailResponse, receiver.voiceSink);
    }
}
