/*
 * Delivers a tail response to the receiver's tailResponse through ThreadUtils; rsp is null when
 * parsing the tail failed.
 */
package com.torsatec.penblesdk.impl.ble;

import com.torsatec.penblesdk.entity.bean.blepkg.response.SyncFileTailRsp;

class TailRspDispatchTask implements Runnable {
    final SyncFileReceiver receiver;
    final SyncFileTailRsp rsp;

    TailRspDispatchTask(SyncFileReceiver receiver, SyncFileTailRsp rsp) {
        this.receiver = receiver;
        this.rsp = rsp;
    }

    @Override
    public void run() {
        receiver.tailResponse.onCallback(rsp);
    }
}
