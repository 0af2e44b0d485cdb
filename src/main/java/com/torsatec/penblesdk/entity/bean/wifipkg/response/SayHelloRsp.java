/*
 * Reads a token string from a response with confirm type 2, after the base constructor has checked
 * the header and parsed the JSON.
 */
package com.torsatec.penblesdk.entity.bean.wifipkg.response;

import androidx.annotation.NonNull;

import org.json.JSONException;

public class SayHelloRsp extends BaseRspPkgBean {
    private String token;

    public SayHelloRsp(byte[] pkgBytes) {
        super(pkgBytes);

        try {
            if (null != json) {
                // getString accepts only a present key. If the key is absent or json is null,
                // token stays null.
                if (json.has("token")) token = json.getString("token");
            }
        } catch (JSONException e) {
            // A JSONException raised while reading is rethrown unchecked.
            throw sneakyThrow(e);
        }
    }

    public String getToken() {
        return token;
    }

    @NonNull
    @Override
    public String toString() {
        return "SayHelloRsp{" +
                "token='" + token + '\'' +
                "} " + super.toString();
    }

    @Override
    public int getBleConfirmType() {
        return 2;
    }

    /** Rethrows the given exception without declaring it. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
