/*
 * Builds the signature string in make(). The key spec is decoded once at class load. Each call
 * creates a fresh KeyFactory and Cipher, so calls share no mutable state.
 */
package com.mivenix.farosh.services.asr.impl;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/*
signa签名计算器
NOTE:
1, base64最后没有换行且是NO_WRAP。
2, 计算的原文格式为"#"+auth key+"#"+timestamp+"#" 。
3, RSA padding 是PKCS1。
4, 计算的原文最后生成的字符串没有换行等任何内容。
*/
public final class SignaMaker {

    private static final String ALGORITHM = "RSA";
    private static final String TRANSFORMATION = "RSA/ECB/PKCS1Padding";
    private static final X509EncodedKeySpec KEY_SPEC;
    static {
        KEY_SPEC = new X509EncodedKeySpec(
            Base64.decode(Constant.RSA_KEY, Base64.NO_WRAP));
    }

    public static String make(String appKey, int timestamp) {
        String s = "#" + appKey + "#" + timestamp + "#";
        byte[] encryptedBytes;
        try {
            // getBytes() uses the platform default charset. PKCS#1 v1.5 encryption pads with
            // random bytes, so the same appKey and timestamp give a different signature on each
            // call.
            encryptedBytes = encryptRsa(s.getBytes());
        } catch (Exception e) {
            e.printStackTrace();
            // Any key or cipher failure ends here as null, so callers must check for it.
            return null;
        }
        return Base64.encodeToString(encryptedBytes, Base64.NO_WRAP);
    }

    /* 公钥加密 */
    private static byte[] encryptRsa(byte[] data) throws Exception {
        KeyFactory keyFactory = KeyFactory.getInstance(ALGORITHM);
        PublicKey publicKey = keyFactory.generatePublic(KEY_SPEC);
        Cipher cp = Cipher.getInstance(TRANSFORMATION);
        cp.init(Cipher.ENCRYPT_MODE, publicKey);
        return cp.doFinal(data);
    }

}
