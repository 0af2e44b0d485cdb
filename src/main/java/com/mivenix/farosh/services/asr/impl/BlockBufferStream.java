/*
 * Keeps no state: write always returns false and read always returns 0, whatever the arguments.
 */
package com.mivenix.farosh.services.asr.impl;

public final class BlockBufferStream {

    public BlockBufferStream(int blockCount, int blockSize, boolean shouldIgnoreIfFull) {
    }

    public boolean write(byte[] data, int len) {
        return false;
    }

    public int read(byte[] buffer) {
        return 0;
    }

}
