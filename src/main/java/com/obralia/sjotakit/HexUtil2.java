package com.obralia.sjotakit;

import android.util.SparseArray;

public class HexUtil2 {

    /**
     * Accepts an optional 0x prefix and either letter case. Null or an empty string gives null,
     * and an odd last digit is dropped. For example, "0x1A2" gives one byte, 0x1A.
     */
    public static byte[] hexToBytes(String paramString)
    {
        if ((paramString == null) || (paramString.equals(""))) {
            return null;
        }
        String str2;
       if (paramString.startsWith("0x",0) || paramString.startsWith("0X",0)) {
           str2 = paramString.substring(2);
        }else {
            str2 = paramString;
        }

        str2 = str2.toUpperCase();
        int paramStringInttotal = str2.length() / 2;

        char[] arrayOfChar = str2.toCharArray();

       byte[] destByte = new byte[paramStringInttotal];

        for (int i = 0; i < paramStringInttotal; i++) {
            int j = i * 2;
           int offset =  hexCharToNibble(arrayOfChar[j]) << 4;
            destByte[i] = (byte)(offset |  hexCharToNibble(arrayOfChar[(j + 1)]));
        }
        return destByte;
    }

    private static byte hexCharToNibble(char paramChar)
    {
        return (byte)"0123456789ABCDEF".indexOf(paramChar);
    }

    /**
     * Writes two uppercase digits per byte, e.g. {0x0A, 0xFF} gives "0AFF".
     */
    public static String bytesToHex(byte[] paramArrayOfByte)
    {
        char[] arrayOfChar1 = "0123456789ABCDEF".toCharArray();
        char[] arrayOfChar2 = new char[paramArrayOfByte.length * 2];
        for (int i = 0; i < paramArrayOfByte.length; i++)
        {
            int j = paramArrayOfByte[i] & 0xFF;
            arrayOfChar2[(i * 2)] = arrayOfChar1[(j >>> 4)];
            arrayOfChar2[(i * 2 + 1)] = arrayOfChar1[(j & 0xF)];
        }
        return new String(arrayOfChar2);
    }

    /**
     * Builds a device key from the first manufacturer entry: the company id low byte first, then
     * its first 4 data bytes padded with zeros. For example, id 0x1234 with data 01 02 gives
     * "341201020000". Returns "" when the data is missing or on any exception.
     */
    public static String deviceKeyToHex(SparseArray<byte[]> arrays) {
        try {
            if (arrays != null && arrays.size() > 0) {
                byte[] valueOfSendData = arrays.valueAt(0);

                byte[] validSendData = new byte[4];
                System.arraycopy(valueOfSendData,0,validSendData,0,Math.min(valueOfSendData.length,4));

                int key = arrays.keyAt(0);
                String value = String.format("%04X", key);
                String keyString1 = value.substring(0,2);
                String keyString2 = value.substring(2);

                String keyString3 =  HexUtil2.bytesToHex(validSendData);

                return keyString2+keyString1+keyString3;


            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return  "";
    }
}
