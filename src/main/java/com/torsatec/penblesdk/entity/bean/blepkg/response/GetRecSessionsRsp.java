/*
 * Collects the device's list of recording files, which can arrive over several packets. The
 * constructor reads the 16-bit total. Each call to findMoreFiles then appends BleFile records from
 * one packet. A packet is accepted only if its serial equals the number of files already stored,
 * and the record width depends on protocolVersion.
 */
package com.torsatec.penblesdk.entity.bean.blepkg.response;

import androidx.annotation.NonNull;

import com.torsatec.penblesdk.entity.BleFile;
import com.torsatec.penblesdk.utils.TntBleCommUtils;

import java.util.ArrayList;
import java.util.Locale;

/**
 * 获取所拥有录音文件的ID
 */
public class GetRecSessionsRsp extends BaseRspPkgBean {
    /**
     * Grows only inside findMoreFiles; its size is also the serial expected next.
     */
    private final ArrayList<BleFile> fileList;
    /**
     * Unsigned 16-bit count from offsets 7–8, used as the capacity hint.
     */
    private final int totals;

    public GetRecSessionsRsp(byte[] buffer) {
        super(buffer);
        totals = TntBleCommUtils.getInstance().readUInt16(buffer, 7);
        fileList = new ArrayList<>(totals);
    }

    /**
     * 数据包内容结构为：序列 + 文件信息，因为存在总文件数比较大 需要分成几部分下发
     *
     * @param buffer          数据
     * @param protocolVersion 协议版本
     */
    public void findMoreFiles(byte[] buffer, int protocolVersion) {
        // Every packet has an 11-byte prefix, and the serial sits at offsets 9–10.
        int index = 9;

        int serial = TntBleCommUtils.getInstance().readUInt16(buffer, index);
        index += 2;
        int start = fileList.size();
        // The serial is the index of the packet's first file; for example, after 20 stored files,
        // only a packet with serial 20 is accepted, and others are dropped silently.
        if (serial == start) {
            long sessionId;
            long fileSize;
            // Attribute and scene start at 0 and stay 0 under protocol versions that do not carry
            // them.
            int fileAttribute = 0;
            int fileScene = 0;


            int usefulSize = buffer.length - 11;
            int structSize;
            // Version below 2 uses 8 bytes (session and size), versions 2–6 add an attribute byte
            // for 9, and version 7 and up add a scene byte for 10.
            if (protocolVersion >= 2) {
                if (protocolVersion >= 7) {
                    structSize = 10;
                } else {
                    structSize = 9;
                }
            } else {
                structSize = 8;
            }
            // Integer division ignores trailing bytes; for example, 31 payload bytes at version 7
            // give 3 records with 1 byte unused.
            int filesCount = usefulSize / structSize;

            if (filesCount > 0) {
                for (int i = 0; i < filesCount; i++) {
                    sessionId = TntBleCommUtils.getInstance().readUInt32(buffer, index);
                    index += 4;

                    fileSize = TntBleCommUtils.getInstance().readUInt32(buffer, index);
                    index += 4;

                    if (protocolVersion >= 2) {
                        if (protocolVersion >= 7) {
                            // From version 7, the scene byte comes before the attribute byte.
                            fileScene = TntBleCommUtils.getInstance().readUInt8(buffer, index);
                            index += 1;
                        }

                        fileAttribute = TntBleCommUtils.getInstance().readUInt8(buffer, index);
                        index += 1;
                    }

                    fileList.add(new BleFile(sessionId, fileSize, fileAttribute, fileScene));
                }
            }

        }
    }

    public ArrayList<BleFile> getFileList() {
        return fileList;
    }

    public int getTotals() {
        return totals;
    }

    @NonNull
    @Override
    public String toString() {
        return String.format(Locale.getDefault(), "GetRecSessionsRsp{totals=%d, fileListSize=%d}",
                totals, fileList.size());
    }

    @Override
    public int getBleConfirmType() {
        return 26;
    }
}
