// Stand-in for the unserved speech SDK: request signature (HMAC-SHA1, hex) with the device secret.
package com.quavador.common;

import java.nio.charset.StandardCharsets;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class AuthUtil {

    /** @return the hex HMAC-SHA1 of data under secret, or null when there is no secret to sign with */
    public static String getSignature(String data, String secret) {
        if (data == null || secret == null || secret.isEmpty()) {
            Log.e("AuthUtil", "no device secret, request left unsigned");
            return null;
        }
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            byte[] sig = mac.doFinal(data.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : sig) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            Log.e("AuthUtil", "getSignature failed: " + e);
            return null;
        }
    }
}
