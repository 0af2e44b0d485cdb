/*
 * Parses one page of a statistics-file sync reply. A non-zero date at offset 3 means the page
 * carries data: page total at 7, page index at 8, byte count at 9, then that many bytes copied
 * from offset 10. A zero date means no statistics, and the value at offset 7 is stored as reason
 * instead. Reason stays -1 in the data branch, and total, index and dataLength stay 0 in the
 * no-data branch.
 */
package com.torsatec.penblesdk.entity.bean.blepkg.response;

import com.torsatec.penblesdk.utils.TntBleCommUtils;
import com.torsatec.penblesdk.utils.TntBleLog;

public class SyncStatFileRsp extends BaseRspPkgBean {

    //若为0，则后面不包含统计相关数据
    private int date = 0;
    private int total;
    private int index;
    private int dataLength;

    private byte[] datas;

    private int reason = -1;

    public SyncStatFileRsp(byte[] dataRaw) {
        super(dataRaw);
        try {
            date = (int)TntBleCommUtils.getInstance().readUInt32(dataRaw, 3);
        } catch (NumberFormatException e) {
            TntBleLog.w(tag, e);
        }


        if (date == 0) {
            reason = TntBleCommUtils.getInstance().readUInt8(dataRaw, 7);
        } else {
            total = TntBleCommUtils.getInstance().readUInt8(dataRaw, 7);
            index = TntBleCommUtils.getInstance().readUInt8(dataRaw, 8);

            dataLength = TntBleCommUtils.getInstance().readUInt8(dataRaw, 9);
            datas = new byte[dataLength];
            // If the packet is shorter than 10 plus the declared count, the copy throws and datas
            // becomes null while dataLength keeps the declared count. For example, a count of 20
            // in a 25-byte packet gives null datas and dataLength 20.
            try {
                //从原始数据的第10位开始复制 长度dataLength
                System.arraycopy(dataRaw, 10, datas, 0, this.dataLength);
            } catch (Exception e) {
                TntBleLog.e(tag, e);
                datas = null;
            }
        }
    }

    public int getDataLength() {
        return dataLength;
    }

    public byte[] getDatas() {
        return datas;
    }

    public int getDate() {
        return date;
    }

    public int getIndex() {
        return index;
    }

    public int getReason() {
        return reason;
    }

    public int getTotal() {
        return total;
    }

    @Override
    public String toString() {
        return "SyncStatFileRsp{" +
                "date=" + date +
                ", total=" + total +
                ", index=" + index +
                ", dataLength=" + dataLength +
                ", reason=" + reason +
                '}';
    }

    @Override
    public int getBleConfirmType() {
        return 61;
    }
}
