/*
 * Reads the session id and status from a response whose confirm type is 0x0E. The base constructor
 * has already checked the header and parsed json before these keys are read.
 */
package com.torsatec.penblesdk.entity.bean.wifipkg.response;

import androidx.annotation.NonNull;

import org.json.JSONException;

public class FileDeleteRsp extends BaseRspPkgBean {
    private long sessionId;
    private int status;


    public FileDeleteRsp(byte[] pkgBytes) {
        super(pkgBytes);

        try {
            // If JSON parsing failed or a key is absent, the field keeps its default of 0.
            if (null != json) {
                if (json.has("session")) sessionId = json.getLong("session");
                if (json.has("status")) status = json.getInt("status");
            }
        } catch (JSONException e) {
            // A key that is present with a non-numeric value raises JSONException, which is
            // rethrown unchecked.
            throw sneakyThrow(e);
        }
    }

    public long getSessionId() {
        return sessionId;
    }

    public int getStatus() {
        return status;
    }

    @NonNull
    @Override
    public String toString() {
        return "FileDeleteRsp{" +
                "sessionId=" + sessionId +
                ", status=" + status +
                "} " + super.toString();
    }

    @Override
    public int getBleConfirmType() {
        return 0x0E;
    }

    /** Rethrows the given exception without declaring it. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
