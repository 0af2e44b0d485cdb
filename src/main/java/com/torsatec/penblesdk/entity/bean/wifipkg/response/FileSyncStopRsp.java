/*
 * Reads only the status key from a response with confirm type 0x0F, after the base constructor has
 * checked the header.
 */
package com.torsatec.penblesdk.entity.bean.wifipkg.response;

import androidx.annotation.NonNull;

import org.json.JSONException;

public class FileSyncStopRsp extends BaseRspPkgBean {

    private int status;


    public FileSyncStopRsp(byte[] pkgBytes) {
        super(pkgBytes);

        try {
            if (null != json) {
                // If the key is absent or the JSON could not be parsed, status stays 0.
                if (json.has("status")) status = json.getInt("status");
            }
        } catch (JSONException e) {
            // A non-numeric status value raises JSONException, rethrown unchecked.
            throw sneakyThrow(e);
        }
    }

    public int getStatus() {
        return status;
    }

    @NonNull
    @Override
    public String toString() {
        return "FileSyncStopRsp{" +
                "status=" + status +
                "} " + super.toString();
    }

    @Override
    public int getBleConfirmType() {
        return 0x0F;
    }

    /** Rethrows the given exception without declaring it. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
