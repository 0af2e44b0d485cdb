/*
 * Reads cmd and status from a package with confirm type 0. The base constructor has already
 * checked the header and parsed the JSON.
 */
package com.torsatec.penblesdk.entity.bean.wifipkg.response;

import androidx.annotation.NonNull;

import org.json.JSONException;

public class UniversalErrRsp extends BaseRspPkgBean {
    private int cmd;
    private int status;


    public UniversalErrRsp(byte[] pkgBytes) {
        super(pkgBytes);

        try {
            if (null != json) {
                // cmd and status are read on their own. Either missing key leaves its field at 0.
                if (json.has("cmd")) cmd = json.getInt("cmd");
                if (json.has("status")) status = json.getInt("status");
            }
        } catch (JSONException e) {
            // A non-numeric value raises JSONException, rethrown unchecked.
            throw sneakyThrow(e);
        }
    }

    public int getCmd() {
        return cmd;
    }

    public int getStatus() {
        return status;
    }

    @NonNull
    @Override
    public String toString() {
        return "UniversalErrRsp{" +
                "cmd=" + cmd +
                "status=" + status +
                "} " + super.toString();
    }

    @Override
    public int getBleConfirmType() {
        return 0;
    }

    /** Rethrows the given exception without declaring it. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
