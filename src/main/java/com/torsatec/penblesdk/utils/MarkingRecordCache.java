/*
 * Gathers the marking-record packets of one session into a single GetRecMarkingRsp. reset must be
 * called first to choose the session and the page. onPacket ignores packets from other sessions,
 * builds the response from the first matching packet, and feeds every match, that first one
 * included, to findMoreMarking. isComplete turns true when totals equals lastCount.
 */
package com.torsatec.penblesdk.utils;

import com.torsatec.penblesdk.entity.bean.blepkg.response.GetRecMarkingRsp;

public class MarkingRecordCache {

    private static MarkingRecordCache instance;

    private MarkingRecordCache() {}

    public static MarkingRecordCache getInstance() {
        if (instance == null) {
            synchronized (MarkingRecordCache.class) {
                if (instance == null) {
                    instance = new MarkingRecordCache();
                }
            }
        }
        return instance;
    }

    private long sessionId;

    private GetRecMarkingRsp response;

    private int pageNum;

    public void reset(long sessionId, int pageNum) {
        this.sessionId = sessionId;
        // Dropping the response makes the next matching packet build a fresh one.
        this.response = null;
        this.pageNum = pageNum;
    }

    public boolean isComplete() {
        return response != null && response.getTotals() == response.getLastCount();
    }

    public void onPacket(byte[] data) {
        // The session id is read as a long starting at byte offset 3 of the packet.
        long sessionId = TntBleCommUtils.getInstance().readLong(data, 3);
        if (sessionId == this.sessionId) {
            if (response == null) {
                response = new GetRecMarkingRsp(data);
            }
            response.findMoreMarking(data, pageNum);
        }
    }

    public GetRecMarkingRsp getResponse() {
        return response;
    }

}
