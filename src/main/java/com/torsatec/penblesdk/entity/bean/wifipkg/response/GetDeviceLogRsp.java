/*
 * Decodes one device log chunk with confirm type 0x65. The JSON gives the offset and length of the
 * chunk, and length raw bytes after the JSON are copied into pkgData.
 */
package com.torsatec.penblesdk.entity.bean.wifipkg.response;

import androidx.annotation.NonNull;

import org.json.JSONException;

public class GetDeviceLogRsp extends BaseRspPkgBean {
    private int offset;
    private int length;
    private byte[] pkgData;


    public GetDeviceLogRsp(byte[] pkgBytes) {
        super(pkgBytes);

        try {
            if (null != json) {
                if (json.has("offset")) offset = json.getInt("offset");
                if (json.has("length")) length = json.getInt("length");

                // The chunk length is checked against the bytes left after the 8-byte header and
                // the JSON. For example, 60 bytes with dataLength 30 allows at most 22. A larger
                // or negative length throws.
                if (length < 0 || length > pkgBytes.length - 8 - dataLength) {
                    throw sneakyThrow(new Exception(tag + " pkgBytes len:" + pkgBytes.length + " Mismatch data length"));
                }
                // A missing length key gives an empty array. If json is null, pkgData stays null.
                pkgData = new byte[length];
                System.arraycopy(pkgBytes, 8 + dataLength, pkgData, 0, pkgData.length);
            }
        } catch (JSONException e) {
            throw sneakyThrow(e);
        }
    }

    public int getLength() {
        return length;
    }

    public int getOffset() {
        return offset;
    }

    /**
     * Returns the stored array itself, not a copy.
     */
    public byte[] getPkgData() {
        return pkgData;
    }

    @NonNull
    @Override
    public String toString() {
        return "GetDeviceLogRsp{" +
                "offset=" + offset +
                ", length=" + length +
                "} " + super.toString();
    }

    @Override
    public int getBleConfirmType() {
        return 0x65;
    }

    /** Rethrows the given exception without declaring it. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
