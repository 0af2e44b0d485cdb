/*
 * Parses the header and JSON section that every response package shares, and subclasses then read
 * their own keys from the parsed json. The constructor calls parsePackage, which reads bytes 0 to
 * 2 as the total length, byte 3 as the PDU version, bytes 4 and 5 as the confirm type and bytes 6
 * and 7 as the JSON length. A package whose confirm type differs from the subclass's
 * getBleConfirmType is rejected. The UTF-8 JSON that starts at byte 8 is then decoded.
 * Package-private fields let subclasses find any binary tail at offset 8 + dataLength.
 */
package com.torsatec.penblesdk.entity.bean.wifipkg.response;

import androidx.annotation.NonNull;

import com.torsatec.penblesdk.utils.TntBleCommUtils;
import com.torsatec.penblesdk.utils.TntBleLog;

import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 基础响应包
 */
public abstract class BaseRspPkgBean {
    /**
     * getClass names the concrete subclass. Field initializers run before the constructor body, so
     * this is set before parsePackage uses it in messages.
     */
    public String tag = this.getClass().getSimpleName();
    long totalLength;
    int dataLength;
    JSONObject json;
    private int pduVersion;


    public BaseRspPkgBean(byte[] head) {
        parsePackage(head);
    }

    void parsePackage(byte[] head) {
        try {
            totalLength = TntBleCommUtils.getInstance().readUInt24(head, 0);
            pduVersion = TntBleCommUtils.getInstance().readUInt8(head, 3);
            // getBleConfirmType is called from the superclass constructor, before subclass fields
            // are initialised, so implementations must return a constant.
            int confirm = TntBleCommUtils.getInstance().readUInt16(head, 4);
            //confirmType是否相等
            if (confirm != getBleConfirmType()) {
                throw new Exception(tag + " Mismatch");
            }
            dataLength = TntBleCommUtils.getInstance().readUInt16(head, 6);
            byte[] dtb = new byte[dataLength];
            try {
                // If the header claims more JSON than the array holds, the copy fails and is
                // rethrown with the length in the message. For example, dataLength 16 in a 20-byte
                // array fails because 8 + 16 > 20.
                System.arraycopy(head, 8, dtb, 0, dataLength);
            } catch (Exception e) {
                throw new Exception(tag + " pkgBytes len:" + dataLength + " Mismatch data length");
            }
            String s = new String(dtb, StandardCharsets.UTF_8);
            try {
                json = new JSONObject(s);
            } catch (JSONException e) {
                // Malformed JSON is only logged. json stays null, and every subclass then skips
                // all of its keys.
                TntBleLog.e(tag, e, "new response Json error");
            }
        } catch (Exception e) {
            // sneakyThrow rethrows checked exceptions without declaring them. Writing throw before
            // the call tells the compiler the branch ends here.
            throw sneakyThrow(e);
        }
    }

    public abstract int getBleConfirmType();

    public int getPduVersion() {
        return pduVersion;
    }

    @NonNull
    @Override
    public String toString() {
        return "BaseRspPkgBean{pduVersion=" + pduVersion + '}';
    }

    /** Rethrows the given exception without declaring it. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
