/*
 * Restarts the sync from lastPosition as a resend when the TimeoutWatchdog expires while a
 * packet-loss stop is still pending.
 */
package com.torsatec.penblesdk.impl.wifi;

final class TimeoutResumeTask implements Runnable {
    final TimeoutWatchdog watchdog;

    TimeoutResumeTask(TimeoutWatchdog watchdog) {
        this.watchdog = watchdog;
    }

    @Override
    public void run() {
        FileSyncCallback callback = watchdog.syncCallback;
        callback.agent.startFileSync(callback.session, callback.scene, callback.lastPosition,
                callback.end, true, callback.statusCallback, callback.contentCallback);
    }
}
