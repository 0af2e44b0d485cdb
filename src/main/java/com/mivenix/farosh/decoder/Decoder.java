/*
 * Base codec whose hooks do nothing (feed returns null, stopAndGetAudio an empty list); subclasses
 * override them and use the helpers to size the shared mOutput buffer and track the largest input
 * seen.
 */
package com.mivenix.farosh.decoder;

import java.util.ArrayList;
import java.util.List;

/**
 *  @Comment: 解码基类
 */
public class Decoder {
    protected int mMaxLength;

    /**
     * Evaluates to 3200 bytes, the initial size of mOutput.
     */
    protected int mLength = 16000 * 2 / 10;
    protected byte[] mOutput = new byte[mLength];

    protected void checkMaxOutput(int outSize) {
        if (outSize > mOutput.length) mOutput = new byte[outSize];
    }

    protected void checkOutput(int outSize) {
        // Reallocates on any size change, including a smaller one.
        if (outSize != mOutput.length) mOutput = new byte[outSize];
    }

    protected void resetMaxLength(int inLength) {
        if (inLength > mMaxLength) mMaxLength = inLength;
    }

    public void init(String cfg) { }

    public void start(String params) { }

    public byte[] feed(byte[] inBuff, int inBuffLen) {
        return null;
    }

    public void stop() { }

    public List<byte[]> stopAndGetAudio() {
        return new ArrayList<>();
    }

    public void release() { }
}
