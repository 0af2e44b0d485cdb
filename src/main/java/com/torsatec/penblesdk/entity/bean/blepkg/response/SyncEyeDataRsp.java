/*
 * Collects eye-care records that arrive over several paged reply packets. The constructor reads
 * only the clear count (offset 7) and the page-total value (offset 11), which is also the list's
 * initial capacity, and it starts an empty list. Records come in only through findMoreData, which
 * each packet must pass through in order.
 */
package com.torsatec.penblesdk.entity.bean.blepkg.response;

import androidx.annotation.NonNull;

import com.torsatec.penblesdk.entity.EyeData;
import com.torsatec.penblesdk.utils.TntBleCommUtils;

import java.util.ArrayList;
import java.util.Locale;

/**
 * 同步离线护眼数据应答
 */
public class SyncEyeDataRsp extends BaseRspPkgBean {
    private final int totals;//翻页包 所有数据分多次回复
    private final long clearCount;

    private final ArrayList<EyeData> fileList;

    public SyncEyeDataRsp(byte[] dataRaw) {
        super(dataRaw);
        this.clearCount = TntBleCommUtils.getInstance().readUInt32(dataRaw, 7);
        this.totals = TntBleCommUtils.getInstance().readUInt8(dataRaw, 11);
        fileList = new ArrayList<>(totals);
    }

    /**
     * Reads the index at offset 12 and the count at offset 13, then appends records of 8 bytes
     * each, starting at offset 14: a year stored as an offset from 1970, then the month, day and a
     * four-byte duration.
     */
    public void findMoreData(byte[] dataRaw, int length) {
        int index = TntBleCommUtils.getInstance().readUInt8(dataRaw, 12);
        int size = TntBleCommUtils.getInstance().readUInt8(dataRaw, 13);
        // The index is matched against the number of records collected so far, not the number of
        // packets. After 3 records, a packet with index 3 is appended, while a repeated packet
        // with index 0 is ignored.
        if (index == fileList.size()) {
            // Caps the count at the bytes actually present: a 40-byte packet yields (40 - 14) / 8
            // = 3 records even if its count says 5.
            size = Math.min((dataRaw.length - 14) / 8, size);
            if (size > 0) {
                int paraIndex = 14;
                for (int i = 0; i < size; i++) {
                    int year = TntBleCommUtils.getInstance().readUInt16(dataRaw, paraIndex) + 1970;
                    int month = TntBleCommUtils.getInstance().readUInt8(dataRaw, paraIndex + 2);
                    int day = TntBleCommUtils.getInstance().readUInt8(dataRaw, paraIndex + 3);
                    long duration = TntBleCommUtils.getInstance().readUInt32(dataRaw, paraIndex + 4);
                    paraIndex += 8;
                    fileList.add(new EyeData(year, month, day, duration));
                }
            }
        }
    }

    public long getClearCount() {
        return clearCount;
    }

    public ArrayList<EyeData> getFileList() {
        return fileList;
    }

    public int getTotals() {
        return totals;
    }

    @Override
    public int getBleConfirmType() {
        return 11;
    }

    @NonNull
    @Override
    public String toString() {
        return String.format(Locale.getDefault(), "SyncEyeDataRsp{totals=%d, clearCount=%d, fileListSize=%d, data=%s}", totals, clearCount, fileList.size(), fileList.toString());
    }
}
