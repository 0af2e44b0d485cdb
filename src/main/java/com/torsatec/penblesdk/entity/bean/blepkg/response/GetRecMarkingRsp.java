/*
 * Collects recording markers that can arrive over several packets. The constructor reads the
 * session id, status and total count from the first buffer. findMoreMarking is then called with
 * each packet and appends that packet's 32-bit IDs, accepting pages only in sequence. lastCount
 * holds the next page number it expects.
 */
package com.torsatec.penblesdk.entity.bean.blepkg.response;

import androidx.annotation.NonNull;

import com.torsatec.penblesdk.utils.TntBleCommUtils;

import java.util.ArrayList;
import java.util.Locale;

/**
 * 获取录音标记
 */
public class GetRecMarkingRsp extends BaseRspPkgBean {
    private long sessionId;
    private int status;
    /**
     * Its order follows the order in which the pages were accepted.
     */
    private ArrayList<Long> fileList;
    /**
     * One byte at offset 8, used only as the list's initial capacity.
     */
    private int totals;
    /**
     * Starts at 0, so the first page accepted must be page 0.
     */
    private int lastCount = 0;

    public GetRecMarkingRsp(byte[] buffer) {
        super(buffer);
        sessionId = TntBleCommUtils.getInstance().readUInt32(buffer, 3);
        status = TntBleCommUtils.getInstance().readUInt8(buffer, 7);
        // Reading offset 8 requires a buffer of at least 9 bytes.
        totals = TntBleCommUtils.getInstance().readUInt8(buffer, 8);
        fileList = new ArrayList<>(totals);
    }

    /**
     * Reads the page number at offset 9, the ID count at offset 10, and then count 4-byte IDs
     * starting at offset 11. The buffer must hold 11 + 4 × count bytes.
     */
    public void findMoreMarking(byte[] buffer, int protocolVersion) {
        int index = 9;

        int pageNo = TntBleCommUtils.getInstance().readUInt8(buffer, index);
        index += 1;

        int filesCount = TntBleCommUtils.getInstance().readUInt8(buffer, index);
        index += 1;

        // Out-of-order or repeated pages are dropped without any change; for example, with
        // lastCount at 2, a second copy of page 1 is ignored.
        if (pageNo != lastCount) return;

        // Advances even when the page carries zero IDs, so an empty page still moves the sequence
        // forward.
        lastCount++;
        if (filesCount > 0) {
            for (int i = 0; i < filesCount; i++) {
                long uid = TntBleCommUtils.getInstance().readUInt32(buffer, index);
                index += 4;

                fileList.add(uid);
            }
        }
    }

    public ArrayList<Long> getFileList() {
        return fileList;
    }

    public int getLastCount() {
        return lastCount;
    }

    public int getStatus() {
        return status;
    }

    public int getTotals() {
        return totals;
    }

    @NonNull
    @Override
    public String toString() {
        return String.format(Locale.getDefault(),
                "GetRecMarkingRsp{sessionId=%d,status=%d, markingListSize=%d,markingList=%s}",
                sessionId, status, fileList.size(), fileList.toString());
    }

    @Override
    public int getBleConfirmType() {
        return 35;
    }
}
