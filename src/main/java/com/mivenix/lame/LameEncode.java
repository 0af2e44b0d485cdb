/*
 * Declares native entry points into the "lame-lib" library, which the static block loads once,
 * when the class is first initialized.
 */
package com.mivenix.lame;

public class LameEncode {
    static {
        System.loadLibrary("lame-lib");
    }

    public static native void init(int sampleRate, int channelCount, int bitRate, int quality);
    public static native void initForASR(int sampleRate);
    public static native int encoder(short[] pcmData, byte[] mp3Data, int size);
    public static native int flush(byte[] mp3Data);
    public static native void close();

}
