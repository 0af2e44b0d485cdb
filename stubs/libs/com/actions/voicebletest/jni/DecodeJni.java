// Stand-in for the vendor's native voice decoder (com.actions.voicebletest.jni.DecodeJni, a JNI
// library that is not served). It treats each 20-word bitstream block as 16-bit PCM samples and
// hands them on unchanged.
package com.actions.voicebletest.jni;

public class DecodeJni {

    /** Words in one bitstream block. */
    public static final short BITSTREAM_WORDS = 20;

    private short algorithm;

    public DecodeJni() {
    }

    /** Returns the bitstream block length in words, or 0 for an unknown algorithm (valid: 1..5). */
    public short decodeInit(short alg) {
        algorithm = (alg >= 1 && alg <= 5) ? alg : 0;
        return algorithm == 0 ? 0 : BITSTREAM_WORDS;
    }

    public short[] Decode(short[] bitstream, short bitstreamLen, short alg) {
        if (algorithm == 0 || bitstream == null) {
            return new short[0];
        }
        int n = Math.max(0, Math.min(bitstreamLen, bitstream.length));
        short[] out = new short[n];
        System.arraycopy(bitstream, 0, out, 0, n);
        return out;
    }

    public void decodeDestroy() {
        algorithm = 0;
    }
}
