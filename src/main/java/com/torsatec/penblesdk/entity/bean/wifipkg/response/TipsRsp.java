/*
 * Reads one integer tips key from a package with confirm type 5. The header and JSON are checked
 * by the base constructor first.
 */
package com.torsatec.penblesdk.entity.bean.wifipkg.response;

import androidx.annotation.NonNull;

import org.json.JSONException;

public class TipsRsp extends BaseRspPkgBean {
    private int tips;

    public TipsRsp(byte[] pkgBytes) {
        super(pkgBytes);

        try {
            if (null != json) {
                // If the key is missing or json is null, tips stays 0.
                if (json.has("tips")) tips = json.getInt("tips");
            }
        } catch (JSONException e) {
            // A non-numeric tips value raises JSONException, rethrown unchecked.
            throw sneakyThrow(e);
        }
    }

    public int getTips() {
        return tips;
    }

    @NonNull
    @Override
    public String toString() {
        return "TipsRsp{" +
                "tips=" + tips +
                "} " + super.toString();
    }

    @Override
    public int getBleConfirmType() {
        return 5;
    }

    /** Rethrows the given exception without declaring it. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
