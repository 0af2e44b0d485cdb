/*
 * Converts between byte arrays and uppercase hex text. It also renders the first entry of a BLE
 * manufacturer-data map as hex, with the 16-bit key byte-swapped and followed by four data bytes.
 * deviceKeyToHex builds on bytesToHex, and hexToBytes decodes each digit through hexCharToNibble.
 */
package com.obralia.sjotakit;

import android.util.SparseArray;

public class HexUtil2 {

    public static byte[] hexToBytes(String hex)
    {
        if ((hex == null) || (hex.equals(""))) {
            return null;
        }
        String digits;
       // Removes an optional 0x or 0X prefix, so "0x0A" and "0A" decode alike.
       if (hex.startsWith("0x",0) || hex.startsWith("0X",0)) {
           digits = hex.substring(2);
        }else {
            digits = hex;
        }

        // Uppercasing lets hexCharToNibble look up digits in a single uppercase table.
        digits = digits.toUpperCase();
        // Integer division drops an odd trailing digit, so "ABC" gives one byte, 0xAB.
        int byteCount = digits.length() / 2;

        char[] digitChars = digits.toCharArray();

       byte[] destByte = new byte[byteCount];

        for (int i = 0; i < byteCount; i++) {
            int j = i * 2;
           // The high digit fills bits 4–7, and the low digit is ORed into bits 0–3; for example
           // "A2" becomes 0xA0 | 0x2 = 0xA2.
           int highNibble =  hexCharToNibble(digitChars[j]) << 4;
            destByte[i] = (byte)(highNibble |  hexCharToNibble(digitChars[(j + 1)]));
        }
        return destByte;
    }

    private static byte hexCharToNibble(char digit)
    {
        // Each digit's value is its position in the table, so 'C' at position 12 gives 12.
        return (byte)"0123456789ABCDEF".indexOf(digit);
    }

    public static String bytesToHex(byte[] bytes)
    {
        char[] hexDigits = "0123456789ABCDEF".toCharArray();
        char[] hexChars = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++)
        {
            // Masking with 0xFF stops a negative byte from sign-extending; -96 becomes 0xA0 and
            // yields "A0".
            int j = bytes[i] & 0xFF;
            hexChars[(i * 2)] = hexDigits[(j >>> 4)];
            hexChars[(i * 2 + 1)] = hexDigits[(j & 0xF)];
        }
        return new String(hexChars);
    }

    public static String deviceKeyToHex(SparseArray<byte[]> arrays) {
        try {
            if (arrays != null && arrays.size() > 0) {
                byte[] valueOfSendData = arrays.valueAt(0);

                // The data always takes exactly four bytes: shorter data is padded with zeros and
                // longer data is cut off.
                byte[] validSendData = new byte[4];
                System.arraycopy(valueOfSendData,0,validSendData,0,Math.min(valueOfSendData.length,4));

                int key = arrays.keyAt(0);
                // Key 0x1234 formats as "1234" and is returned low byte first, as "3412" followed
                // by the eight data digits.
                String value = String.format("%04X", key);
                String highByteHex = value.substring(0,2);
                String lowByteHex = value.substring(2);

                String dataHex =  HexUtil2.bytesToHex(validSendData);

                return lowByteHex+highByteHex+dataHex;


            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returns an empty string for a null or empty map, or when any step throws.
        return  "";
    }
}
