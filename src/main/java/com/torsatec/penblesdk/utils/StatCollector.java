/*
 * Reassembles a statistics file sent in indexed chunks, decodes it into a DeviceStatistics and
 * hands its JSON to LicenseChecker.saveOperation. Chunks are kept in one shared map keyed by
 * index, together with the date of the file in progress; a chunk with a new date discards the
 * earlier ones. When the chunk whose index is total-1 arrives, chunks 0 to size-1 are joined and
 * parsed as a header, a length-prefixed user block and a length-prefixed settings block. The state
 * is then cleared.
 */
package com.torsatec.penblesdk.utils;

import android.util.SparseArray;

import com.torsatec.penblesdk.entity.bean.blepkg.response.SyncStatFileRsp;
import com.torsatec.penblesdk.entity.request.DeviceStatistics;

public class StatCollector {
    /**
     * Eager singleton; all callers share the chunk map and the date, so only one file is assembled
     * at a time.
     */
    private static StatCollector instance = new StatCollector();

    private String tag = "StatisticsHelper";

    /**
     * Zero means no file is in progress.
     */
    private int lastDate = 0;

    private SparseArray<byte[]> chunks = new SparseArray<>();

    private String deviceName = "";

    public static StatCollector getInstance() {
        return instance;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public boolean processStatFile (SyncStatFileRsp pkg) {
        // A non-negative reason ends the transfer: pending chunks are dropped and true is returned
        // without parsing.
        if (pkg.getReason() >= 0) {
            chunks.clear();
            lastDate = 0;
            return true;
        }
        if (lastDate == 0) {
            // The first chunk of a transfer sets the date that later chunks must share.
            lastDate = pkg.getDate();
        } else if (lastDate != pkg.getDate()) {
            chunks.clear();
            lastDate = pkg.getDate();
        }

        // A repeated index replaces the earlier data for that index.
        chunks.append(pkg.getIndex(), pkg.getDatas());

        // Assembly starts only when the last index arrives; for example, with total 3 it runs on
        // the chunk with index 2, whatever order the others came in.
        if (pkg.getTotal() == pkg.getIndex() + 1) {
            int index = 0;
            byte[] raw = new byte[0];
            // Keys are looked up as 0 to size-1, so a gap such as keys {0, 2} also hits a missing
            // key at 1 and drops the file.
            while (index < chunks.size()) {
                // A chunk without data (its copy failed) leaves the file incomplete, so the file is
                // dropped and reported as not saved.
                if (chunks.get(index) == null) {
                    chunks.clear();
                    lastDate = 0;
                    return false;
                }
                raw = ByteUtils.concat(raw, chunks.get(index));
                index++;
            }
            TntBleLog.i(tag, "origin data: " + ByteUtils.toHexStringUpper(raw));

            DeviceStatistics deviceStatistics = new DeviceStatistics();
            DeviceStatistics.UserItemBean userItemBean = new DeviceStatistics.UserItemBean();
            DeviceStatistics.SetItemBean setItemBean = new DeviceStatistics.SetItemBean();

            TntBleCommUtils bleCommUtils = TntBleCommUtils.getInstance();
            // Header layout: version at offset 0 (16 bits), rtcDay at 2 (32 bits), user block
            // length at 6 (16 bits), and the user block from offset 8.
            int pos = 0;
            deviceStatistics.setSerialNumber(deviceName);
            deviceStatistics.setVersion(bleCommUtils.readUInt16(raw, pos));
            pos += 2;
            deviceStatistics.setRtcDay(bleCommUtils.readUInt32(raw, pos));
            pos += 4;
            // userBeanLen counts only the bytes of the user block, not its own two-byte prefix.
            int userBeanLen = bleCommUtils.readUInt16(raw, pos);
            pos += 2;
            TntBleLog.i(tag, "userBeanLen: " + userBeanLen);
            // The user block must be at least 90 bytes, which is the fixed fields through
            // DeceleratePlayCnt (16 + 26 + 20 + 28). It must also fit in the remaining data.
            if (userBeanLen >= 45 * 2 && userBeanLen <= raw.length - pos) {
                byte[] statUserItem = new byte[userBeanLen];
                System.arraycopy(raw, pos, statUserItem, 0, userBeanLen);
                userItemBean.setRtRecCnt(bleCommUtils.readUInt16(statUserItem, 0));
                userItemBean.setOffRecCnt(bleCommUtils.readUInt16(statUserItem, 2));
                userItemBean.setRecTotalDuration(bleCommUtils.readUInt32(statUserItem, 4));
                userItemBean.setLowPowerOffCnt(bleCommUtils.readUInt16(statUserItem, 8));
                userItemBean.setUDiskCnt(bleCommUtils.readUInt16(statUserItem, 10));
                userItemBean.setEarphoneCnt(bleCommUtils.readUInt16(statUserItem, 12));
                userItemBean.setRecUploadCnt(bleCommUtils.readUInt16(statUserItem, 14));
                // Rec duration cnt
                int j, m = 16;
                int[] counts = new int[13];

                // m runs from 16 to 42 for the 13 duration counts, then to 62 for the 10 key
                // counts.
                for (j = 0; j < 13; j++) {
                    counts[j] = bleCommUtils.readUInt16(statUserItem, m);
                    m += 2;
                }
                userItemBean.setRecDurationCnt(counts);
                // Key press cnt
                counts = new int[10];
                for (j = 0; j < 10; j++) {
                    counts[j] = bleCommUtils.readUInt16(statUserItem, m);
                    m += 2;
                }
                userItemBean.setKeyPressCnt(counts);
                // After the counts, the remaining fixed fields fill offsets 62 to 89; the two
                // duration fields take 4 bytes each and the rest take 2.
                userItemBean.setVoicePlayCnt(bleCommUtils.readUInt16(statUserItem, m));
                m += 2;
                userItemBean.setVoicePlayDuration(bleCommUtils.readUInt32(statUserItem, m));
                m += 4;
                userItemBean.setAppClearFsCnt(bleCommUtils.readUInt16(statUserItem, m));
                m += 2;
                userItemBean.setFotaCnt(bleCommUtils.readUInt16(statUserItem, m));
                m += 2;
                userItemBean.setMp3PlayCnt(bleCommUtils.readUInt16(statUserItem, m));
                m += 2;
                userItemBean.setMp3PlayDuration(bleCommUtils.readUInt32(statUserItem, m));
                m += 4;
                userItemBean.setRereadCnt(bleCommUtils.readUInt16(statUserItem, m));
                m += 2;
                userItemBean.setCollectCnt(bleCommUtils.readUInt16(statUserItem, m));
                m += 2;
                userItemBean.setAutoRecCnt(bleCommUtils.readUInt16(statUserItem, m));
                m += 2;
                userItemBean.setUnbindCnt(bleCommUtils.readUInt16(statUserItem, m));
                m += 2;
                userItemBean.setAcceleratePlayCnt(bleCommUtils.readUInt16(statUserItem, m));
                m += 2;
                userItemBean.setDeceleratePlayCnt(bleCommUtils.readUInt16(statUserItem, m));
                m += 2;

                // AutoPowerOffCnt is an optional trailing field, present only when the block holds
                // two more bytes after the 90 fixed bytes.
                if (userBeanLen >= m + 2) {
                    userItemBean.setAutoPowerOffCnt(bleCommUtils.readUInt16(statUserItem, m));
                }
                deviceStatistics.setUserItem(userItemBean);

            } else {
                TntBleLog.i(tag, "not statUserItemBean");
            }

            // pos moves past the user block even when it was rejected; if the stated length runs
            // past the data, the check below finds fewer than 2 bytes left and the settings length
            // becomes 0.
            pos += userBeanLen;
            int setBeanLen = raw.length - pos >= 2 ? bleCommUtils.readUInt16(raw, pos) : 0;
            pos += 2;

            TntBleLog.i(tag, "setBeanLen: " + setBeanLen);
            // The settings block needs 27 bytes for the fields up to VariablePlay at offsets
            // 25-26, and it must fit in the remaining data; a 28th byte, when present, is
            // AutoDelRec.
            if (setBeanLen >= 27 && setBeanLen <= raw.length - pos) {
                byte[] statSetItem = new byte[setBeanLen];
                System.arraycopy(raw, pos, statSetItem, 0, setBeanLen);
                setItemBean.setPrivacyStatus(bleCommUtils.readUInt8(statSetItem, 0));
                setItemBean.setLedStatus(bleCommUtils.readUInt8(statSetItem, 1));
                setItemBean.setTimezone(bleCommUtils.readUInt8(statSetItem, 2));
                setItemBean.setRecMode(bleCommUtils.readUInt16(statSetItem, 3));
                setItemBean.setRecScene(bleCommUtils.readUInt16(statSetItem, 5));
                setItemBean.setLanguage(bleCommUtils.readUInt8(statSetItem, 7));
                setItemBean.setBackLight(bleCommUtils.readUInt8(statSetItem, 8));
                setItemBean.setBrightness(bleCommUtils.readUInt8(statSetItem, 9));
                setItemBean.setPwdStatus(bleCommUtils.readUInt8(statSetItem, 10));
                setItemBean.setRecSubSec(bleCommUtils.readUInt8(statSetItem, 11));
                setItemBean.setAutoRecOn(bleCommUtils.readUInt8(statSetItem, 12));
                setItemBean.setAutoRecCycle(bleCommUtils.readUInt8(statSetItem, 13));
                setItemBean.setAutoRecStart(bleCommUtils.readUInt16(statSetItem, 14));
                setItemBean.setAutoRecEnd(bleCommUtils.readUInt16(statSetItem, 16));
                setItemBean.setAutoRecOnceDate(bleCommUtils.readUInt32(statSetItem, 18));
                setItemBean.setRereadTimes(bleCommUtils.readUInt8(statSetItem, 22));
                setItemBean.setRereadInterval(bleCommUtils.readUInt8(statSetItem, 23));
                setItemBean.setPlayMode(bleCommUtils.readUInt8(statSetItem, 24));
                setItemBean.setVariablePlay(bleCommUtils.readUInt16(statSetItem, 25));

                if (setBeanLen > 27) {
                    setItemBean.setAutoDelRec(bleCommUtils.readUInt8(statSetItem, 27));
                }

                deviceStatistics.setSetItem(setItemBean);
            } else {
                TntBleLog.i(tag, "not statSetItemBean");
            }

            TntBleLog.i(tag, "statistics bean:" + deviceStatistics);
            String raw2 = deviceStatistics.toJson();
            // State is cleared before saving, so the next file starts fresh whatever the save
            // returns.
            chunks.clear();
            lastDate = 0;
            TntBleLog.i(tag, raw2);
            // The caller receives whatever the save reports.
            return LicenseChecker.getInstance().saveOperation(
                raw2);
        }
        // Intermediate chunks return true.
        return true;
    }
}
