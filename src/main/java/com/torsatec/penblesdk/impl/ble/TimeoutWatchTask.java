/*
 * Watchdog run on the receiver's watch executor: it waits out the receiver's countdown and, if
 * recovery is still running and no other path has claimed the restart, restarts the sync.
 */
package com.torsatec.penblesdk.impl.ble;

import com.torsatec.penblesdk.utils.TntBleLog;
import com.torsatec.penblesdk.utils.ThreadUtils;

import java.util.concurrent.ThreadPoolExecutor;

class TimeoutWatchTask implements Runnable {
    final SyncFileReceiver receiver;

    TimeoutWatchTask(SyncFileReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public void run() {
        // Decrements timeoutMillis every 10 ms, so 5000 lasts about 5 s; startTimeoutWatch
        // resetting it to 5000 extends the wait, and clearing or shutting down watchExecutor ends
        // it early.
        while (receiver.timeoutMillis >= 0L) {
            try {
                Thread.sleep(10L);
            } catch (InterruptedException e) {
                TntBleLog.e("BleAgentImpl", e);
            }
            receiver.timeoutMillis -= 10L;
            ThreadPoolExecutor executor = receiver.watchExecutor;
            if (executor == null || executor.isShutdown()) {
                return;
            }
        }
        if (receiver.agent.syncFileRunning) {  //重新发送同步请求
            ThreadPoolExecutor executor = receiver.watchExecutor;
            if (executor != null && !executor.isShutdown()) {
                if (receiver.stopRequested) return;
                receiver.stopRequested = true;
                receiver.agent.logInfo("---handleMessage isPacketLossStopSync---");
                ThreadUtils.execute(new RestartSyncTask(this), "syncFileStart");
            }
        }
        // Clears the executor so the next startTimeoutWatch creates a new watch.
        receiver.stopWatchExecutor();
    }
}
