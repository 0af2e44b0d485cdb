/*
 * Builds a file list that can arrive across several packages with confirm type 0x0B. The
 * constructor reads uid, status and count and creates an empty list. findMoreFiles then appends
 * 10-byte entries from a package's binary tail. It uses json, totalLength and dataLength from the
 * package parsed last, so refreshPkgHead must parse a new package before findMoreFiles is given
 * that package's bytes.
 */
package com.torsatec.penblesdk.entity.bean.wifipkg.response;

import androidx.annotation.NonNull;

import com.torsatec.penblesdk.entity.BleFile;
import com.torsatec.penblesdk.utils.TntBleCommUtils;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONException;

public class GetFileListRsp extends BaseRspPkgBean {
    private long uid;
    private int status;
    /**
     * The initializer runs after the base constructor and before the constructor body reads json,
     * so a package without a count key gives 0.
     */
    private int count = 0;
    private ArrayList<BleFile> fileList;


    public GetFileListRsp(byte[] pkgBytes) {
        super(pkgBytes);

        try {
            if (null != json) {
                if (json.has("uid")) uid = json.getLong("uid");
                if (json.has("status")) status = json.getInt("status");
                if (json.has("count")) count = json.getInt("count");
            }
            // count only sets the initial capacity, and the list grows as entries arrive. The list
            // is created even when json is null.
            fileList = new ArrayList<>(count);
        } catch (JSONException e) {
            throw sneakyThrow(e);
        }
    }

    public void findMoreFiles(byte[] pkgBytes) {
        try {
            if (null != json) {
                // A package without an offset key adds nothing.
                if (!json.has("offset")) {
                    return;
                }
                int offset = json.getInt("offset");
                // Only a package whose offset equals the number of entries already collected is
                // used. A repeated or out-of-order page is skipped without error.
                if (offset != fileList.size()) {
                    return;
                }
                // The entry bytes are what the header's total length leaves after the header and
                // JSON. For example, totalLength 58 with dataLength 20 gives 30 bytes, and
                // pkgBytes must actually hold them.
                long remaining = totalLength - dataLength - 8;
                if (remaining < 0 || remaining > pkgBytes.length - 8 - dataLength) {
                    throw sneakyThrow(new Exception(tag + " pkgBytes len:" + pkgBytes.length + " Mismatch data length"));
                }
                int dlength = (int) remaining;
                byte[] dtb = new byte[dlength];
                System.arraycopy(pkgBytes, 8 + dataLength, dtb, 0, dlength);
                // Each entry: 4-byte session, 4-byte file size, 2-byte scene
                for (int i = 0; i < dlength; ) {
                    long session = TntBleCommUtils.getInstance().readUInt32(dtb, i);
                    i += 4;
                    long fileSize = TntBleCommUtils.getInstance().readUInt32(dtb, i);
                    i += 4;
                    int fileScene = TntBleCommUtils.getInstance().readUInt16(dtb, i);
                    i += 2;
                    BleFile bef = new BleFile(session, fileSize, 0, fileScene);
                    fileList.add(bef);
                }
            }
        } catch (JSONException e) {
            throw sneakyThrow(e);
        }
    }

    public int getCount() {
        return count;
    }

    public ArrayList<BleFile> getFileList() {
        return fileList;
    }

    public int getStatus() {
        return status;
    }

    public long getUid() {
        return uid;
    }

    /**
     * Reparses the header and JSON from a new package and updates uid, status and count. Entries
     * already collected are kept. A confirm type other than 0x0B throws.
     */
    public void refreshPkgHead(byte[] pkgBytes) {
        try {
            parsePackage(pkgBytes);
            if (null != json) {
                if (json.has("uid")) uid = json.getLong("uid");
                if (json.has("status")) status = json.getInt("status");
                if (json.has("count")) count = json.getInt("count");
            }
        } catch (JSONException e) {
            throw sneakyThrow(e);
        }
    }

    @NonNull
    @Override
    public String toString() {
        // Prints the current list size next to count, so you can see how many entries have arrived
        // against how many were announced.
        return String.format(Locale.getDefault(), "GetFileListRsp{uid=%d, status=%d, count=%d, fileListSize=%d} %s",
                uid, status, count, fileList.size(), super.toString());
    }

    @Override
    public int getBleConfirmType() {
        return 0x0B;
    }

    /** Rethrows the given exception without declaring it. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
