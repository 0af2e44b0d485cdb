/*
 * Decodes a speed-test package with confirm type 0x64. It reads index from the JSON and copies
 * every byte after the JSON into packData. The payload size comes from the header's total length,
 * not from a JSON key.
 */
package com.torsatec.penblesdk.entity.bean.wifipkg.response;

import androidx.annotation.NonNull;

import java.util.Arrays;

import org.json.JSONException;

public class SpeedTestRsp extends BaseRspPkgBean {
    private int index;
    private byte[] packData;

    public SpeedTestRsp(byte[] pkgBytes) {
        super(pkgBytes);

        try {
            if (null != json) {
                if (json.has("index")) index = json.getInt("index");
                // totalLength 100 with dataLength 12 gives 80 payload bytes. The package must
                // really hold them, or the check throws.
                long remaining = totalLength - dataLength - 8;
                if (remaining < 0 || remaining > pkgBytes.length - 8 - dataLength) {
                    throw sneakyThrow(new Exception(tag + " pkgBytes len:" + pkgBytes.length + " Mismatch data length"));
                }
                // The cast is safe once remaining is known to fit within pkgBytes. If json is
                // null, packData stays null.
                packData = new byte[(int) remaining];
                System.arraycopy(pkgBytes, 8 + dataLength, packData, 0, packData.length);
            }
        } catch (JSONException e) {
            throw sneakyThrow(e);
        }
    }

    public int getIndex() {
        return index;
    }

    public byte[] getPackData() {
        return packData;
    }

    @NonNull
    @Override
    public String toString() {
        return "SpeedTestRsp{" +
                "index=" + index +
                ", packData=" + Arrays.toString(packData) +
                "} " + super.toString();
    }

    @Override
    public int getBleConfirmType() {
        return 0x64;
    }

    /** Rethrows the given exception without declaring it. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
