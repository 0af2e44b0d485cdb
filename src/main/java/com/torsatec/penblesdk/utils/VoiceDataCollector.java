/*
 * Holds one collection at a time in a process-wide instance. init picks a new id and clears the
 * previous response. Each onPacket matches the u32 at byte 3 against that id: the first matching
 * page builds the response, and every matching page, the first included, is handed to
 * findMoreData. isComplete compares the response's total with the files gathered so far.
 */
package com.torsatec.penblesdk.utils;

import com.torsatec.penblesdk.entity.bean.blepkg.response.SyncEyeDataRsp;

/**
 * Gathers the pages of one eye-data reply (command 11). The request carries an id; only pages
 * that echo it (u32 at byte 3) are taken.
 */
public class VoiceDataCollector {

    private static VoiceDataCollector instance;

    private VoiceDataCollector() {
    }

    public static VoiceDataCollector getInstance() {
        if (instance == null) {
            synchronized (VoiceDataCollector.class) {
                if (instance == null) {
                    instance = new VoiceDataCollector();
                }
            }
        }
        return instance;
    }

    private long id;
    private int portVersion;
    private SyncEyeDataRsp response;

    /**
     * Starts a new collection with a fresh id (the current time in seconds).
     */
    public void init(int portVersion) {
        this.portVersion = portVersion;
        // Milliseconds divided by 1000, for example 1_700_000_000_123 becomes 1_700_000_000.
        this.id = System.currentTimeMillis() / 1000;
        this.response = null;
    }

    public long getId() {
        return id;
    }

    public void onPacket(byte[] data) {
        // Pages from any other request fail the comparison and are ignored.
        long uid = TntBleCommUtils.getInstance().readUInt32(data, 3);
        if (uid == id) {
            if (response == null) {
                // Built only once per collection; later pages extend it through findMoreData.
                response = new SyncEyeDataRsp(data);
            }
            response.findMoreData(data, portVersion);
        }
    }

    public boolean isComplete() {
        // False until a matching page has arrived.
        return response != null && response.getTotals() == response.getFileList().size();
    }

    public SyncEyeDataRsp getResponse() {
        return response;
    }
}
