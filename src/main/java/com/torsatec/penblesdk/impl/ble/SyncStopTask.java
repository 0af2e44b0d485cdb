/*
 * Sends a sync-stop whose reply goes to SyncStopCallback, then sets agent.syncFileRunning so later
 * packets take the recovery paths, and starts the 5 s timeout watch.
 */
package com.torsatec.penblesdk.impl.ble;

class SyncStopTask implements Runnable {
    final SyncFileReceiver receiver;

    SyncStopTask(SyncFileReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public void run() {
        SyncStopCallback stopCallback = new SyncStopCallback(this);
        receiver.agent.syncFileStop(null, stopCallback);
        receiver.agent.syncFileRunning = true;
        receiver.startTimeoutWatch();
    }
}
