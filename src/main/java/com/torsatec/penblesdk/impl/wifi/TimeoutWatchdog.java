/*
 * Bounds a packet-loss stop in time. It runs on the executor that startTimer creates and counts
 * the shared timeoutMillis down. If the count reaches zero while the stop is still pending and no
 * other path has resumed, it restarts the sync from lastPosition.
 */
package com.torsatec.penblesdk.impl.wifi;

import com.torsatec.penblesdk.utils.TntBleLog;
import com.torsatec.penblesdk.utils.ThreadUtils;

final class TimeoutWatchdog implements Runnable {
    final FileSyncCallback syncCallback;

    TimeoutWatchdog(FileSyncCallback syncCallback) {
        this.syncCallback = syncCallback;
    }

    @Override
    public void run() {
        // counts the timeout down in 10 ms steps until it expires or the timer is stopped
        while (syncCallback.timeoutMillis >= 0) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                TntBleLog.e(WifiAgentImpl.TAG, e);
            }
            // From 5000 the loop runs 501 times, about 5 s, unless startTimer refills the count
            // meanwhile.
            syncCallback.timeoutMillis -= 10;
            if (syncCallback.timerExecutor == null || syncCallback.timerExecutor.isShutdown()) {
                return;
            }
        }

        if (syncCallback.agent.packetLossStopSync) {
            // Rechecked so that a timer stopped by the stop reply or a last packet after the final
            // loop pass does not also resume.
            if (syncCallback.timerExecutor != null && !syncCallback.timerExecutor.isShutdown()) {
                if (syncCallback.syncFinished) {
                    return;
                }
                syncCallback.syncFinished = true;
                syncCallback.agent.logInfo("---handleMessage isPacketLossStopSync wifi---");
                ThreadUtils.execute(new TimeoutResumeTask(this), "wifiFileSync");
            }
        }
        syncCallback.stopTimer();
    }
}
