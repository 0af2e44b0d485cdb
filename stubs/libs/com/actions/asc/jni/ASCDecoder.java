// Stand-in for the vendor's native ASC audio decoder (com.actions.asc.jni.ASCDecoder, a JNI
// library that is not served). It reads the plain frame layout the test pen writes: one head word
// (FRAME_HEAD) followed by FRAME_WORDS little-endian 16-bit PCM samples, and hands the samples on.
package com.actions.asc.jni;

public class ASCDecoder {

    /** Head word that starts every frame. */
    public static final short FRAME_HEAD = (short) 0xA55A;
    /** PCM samples carried by one frame. */
    public static final int FRAME_WORDS = 160;

    private boolean initialised;

    public ASCDecoder() {
    }

    /** Returns the frame length in words (without the head word), or -1 for an unknown codec. */
    public int init(short codec) {
        initialised = codec > 0;
        return initialised ? FRAME_WORDS : -1;
    }

    /** 1 when the frame starts with the head word, 0 otherwise. */
    public int readHead(short[] frame) {
        return frame != null && frame.length > 0 && frame[0] == FRAME_HEAD ? 1 : 0;
    }

    /** The PCM samples of a frame body (head already stripped); null if not initialised. */
    public short[] decode(short[] body, short length, short codec) {
        if (!initialised || body == null) {
            return null;
        }
        int n = Math.max(0, Math.min(length, body.length));
        short[] out = new short[n];
        System.arraycopy(body, 0, out, 0, n);
        return out;
    }

    public void destroy() {
        initialised = false;
    }
}
