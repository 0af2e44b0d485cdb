/*
 * Decodes Opus data to PCM through the native Opus object: the constructor creates it, init
 * configures it with the norm flag and a JSON config, and feed decodes one buffer into the
 * inherited mOutput. start and stop each feed an empty buffer, while stopAndGetAudio keeps feeding
 * empty buffers and collects each non-empty output until a call yields zero bytes. release
 * destroys the native state.
 */
package com.mivenix.farosh.decoder;

import com.quavador.kernel.Opus;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

/**
 *  @Comment: Opus解码
 */
public class Opus2Pcm extends Decoder {
    private Opus mOpus;
    private boolean mNorm = false;

    public Opus2Pcm(boolean norm) {
        mNorm = norm;
        mOpus = new Opus();
    }

    public void init(String cfg) {
        mOpus.ddsInit(mNorm, 0, cfg);
    }

    public byte[] feed(byte[] inBuff, int inBuffLen) {
        if (inBuffLen == 0) return new byte[0];
        resetMaxLength(inBuffLen);
        // Capacity is 8 output bytes per input byte, e.g. 60 input bytes give a 480-byte buffer.
        int outSize0 = inBuffLen * 8;
        checkOutput(outSize0);

        int outSize = mOpus.ddsFeed(inBuff, inBuffLen, mOutput);
        if (outSize == 0) return new byte[0];

        if (outSize == outSize0) {
            // A copy of the shared buffer, so a later feed does not overwrite what was returned.
            return mOutput.clone();
        } else {
            // Trims the result to the decoded length.
            byte[] output = new byte[outSize];
            System.arraycopy(mOutput, 0, output, 0, outSize);
            return output;
        }
    }

    public void release() {
        mOpus.ddsDestroy();
    }

    @Override
    public void start(String params) {
        if (mOpus != null) {
            mOpus.ddsFeed(new byte[0], 0, mOutput);
        }
    }

    @Override
    public void stop() {
        if (mOpus != null) {
            mOpus.ddsFeed(new byte[0], 0, mOutput);
        }
    }

    @Override
    public List<byte[]> stopAndGetAudio() {
        List<byte[]> endByteList = new ArrayList<>();

        // Sized from the largest input fed so far; with no earlier feed mMaxLength is 0 and the
        // buffer is empty.
        int outSize0 = mMaxLength * 8;
        checkOutput(outSize0);

        byte[] endByte = new byte[0];
        int outSize;
        while (true) {
            outSize = mOpus.ddsFeed(endByte, 0, mOutput);
            Timber.i("stopAndGetAudio::outSize=" + outSize);
            if (outSize == 0) {
                break;
            } else {
                byte[] output = new byte[outSize];
                System.arraycopy(mOutput, 0, output, 0, outSize);
                endByteList.add(output);
            }
        }

        return endByteList;
    }
}
