/*
 * Drives the LAME encoder binding end to end: one second of a 440 Hz sine at 16 kHz mono goes in
 * as 100 ms chunks, the flushed tail is appended, and the output must start with an MPEG-2 layer
 * III frame header.
 */
package com.mivenix.lame;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;

/** The native "lame-lib" really encodes: a 1 s tone at 16 kHz mono becomes MP3 frames. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class LameEncodeTest {

    @Test
    public void encodesToneToMp3() {
        short[] pcm = new short[16000];
        for (int i = 0; i < pcm.length; i++) {
            pcm[i] = (short) (8000 * Math.sin(2 * Math.PI * 440 * i / 16000.0));
        }
        LameEncode.init(16000, 1, 16, 2);
        byte[] buffer = new byte[8192];
        ByteArrayOutputStream mp3 = new ByteArrayOutputStream();
        // 16000 is a multiple of 1600, so every copyOfRange stays in bounds and no chunk is
        // zero-padded.
        for (int i = 0; i < pcm.length; i += 1600) {
            short[] chunk = java.util.Arrays.copyOfRange(pcm, i, i + 1600);
            int n = LameEncode.encoder(chunk, buffer, chunk.length);
            assertTrue(n >= 0);
            mp3.write(buffer, 0, n);
        }
        // flush comes before close; its return value is used as the byte count of the tail it
        // wrote into buffer.
        mp3.write(buffer, 0, LameEncode.flush(buffer));
        LameEncode.close();
        byte[] out = mp3.toByteArray();
        assertTrue(out.length > 1000);
        // MPEG audio frame sync: 11 set bits; MPEG-2 (16 kHz), layer III
        assertEquals(0xFF, out[0] & 0xFF);
        // Masking with 0xFE drops the protection bit, so the check passes whether or not the frame
        // carries a CRC.
        assertEquals(0xF2, out[1] & 0xFE);
    }
}
