/*
 * Converts bytes to hex text, computes MD5 digests and their hex form, joins byte arrays and tests
 * a string for a trailing run of digits. The MD5 helpers chain together: md5HexUtf8 and
 * md5HexWithCharset encode the string, then md5Hex hashes it through md5Digest and formats the
 * digest with toHexString.
 */
package com.torsatec.penblesdk.utils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import lombok.SneakyThrows;

public class ByteUtils {

    private static final char[] hexDigits = "0123456789ABCDEF".toCharArray();

    public static String toHexStringUpper(byte[] bytes){
        if(bytes == null){
            return "";
        }

        // Each byte becomes two characters, high nibble first; for example 0x3A gives "3A" and
        // 0x05 gives "05".
        char[] chars = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++){
            int j = bytes[i] & 0xFF;
            chars[i * 2] = hexDigits[j >>> 4];//取高4位
            chars[i * 2 + 1] = hexDigits[j & 0x0F];//取低4位
        }
        return new String(chars);
    }

    // md5 utf8
    public static String md5HexUtf8 (String src) {
        String result = null;
        try {
            result = md5HexWithCharset(src, "UTF-8");
        } catch (Exception e) {
            // Only an unsupported-charset error is swallowed, which leaves the result null; any
            // other exception is rethrown.
            if (!(e instanceof UnsupportedEncodingException)) {
                throw e;
            }
            e.printStackTrace();
        }

        return result;
    }

    public static byte[] md5Digest(byte[] data){
        byte[] digest = null;
        try {
            MessageDigest md5 = MessageDigest.getInstance("md5");
            digest = md5.digest(data);
        } catch (NoSuchAlgorithmException e) {
        }

        return digest;
    }

    public static String toHexString(byte[] bytes){
        StringBuilder sb = new StringBuilder();

        if(bytes == null ){
            return sb.toString();
        }

        for(byte b : bytes){
            // Masking with 0xff keeps negative bytes positive, and a single-digit result is
            // padded, so 0x0F yields "0f" in lower case.
            String s = Integer.toHexString(b & 0xff);
            if (s.length() <= 1){
                sb.append('0');
            }
            sb.append(s);
        }
        return sb.toString();
    }

    public static String md5Hex(byte[] data){
        return toHexString(md5Digest(data));
    }

    public static byte[] concat(byte[]... parts) {
        int totalLen = 0;
        // Parts are copied in argument order; a null part throws NullPointerException.
        for (byte[] part: parts) {
            totalLen += part.length;
        }

        final byte[] output = new byte[totalLen];
        int curIdx = 0;
        for (byte[] part: parts) {
            System.arraycopy(part, 0, output, curIdx, part.length);
            curIdx += part.length;
        }

        return output;
    }

    @SneakyThrows
    public static String md5HexWithCharset(String s, java.lang.String charsetName) {
        return md5Hex(s.getBytes(charsetName));
    }

    /**
     * Matches four or more digits at the end of the input, so "PEN12345" matches while "PEN123"
     * does not.
     */
    static Pattern digitsPattern = Pattern.compile("\\d{4,}$");

    public static boolean hasTrailingDigits(String key) {
        Matcher m = digitsPattern.matcher(key);
        return m.find();
    }
}
