/*
 * Shared helpers for the record tests. utterance builds PCM bytes to feed an RtEngine. Heard
 * collects what the engine reports from its own threads into thread-safe lists and counters that
 * the test thread polls. pause waits in real time while running the work queued on the main
 * looper.
 */
package com.mivenix.farosh.record;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.mivenix.farosh.models.TransferResult;
import com.mivenix.farosh.services.asr.AsrRtListener;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/** Audio made for the recognition stand-in, a listener that keeps what the engine reports, waits. */
final class Live {
    private Live() {
    }

    /** 16 kHz 16-bit mono PCM: a 440 Hz tone of the given length and amplitude, then silence. */
    static byte[] utterance(int toneMillis, int amplitude, int silenceMillis) {
        // 16 samples per millisecond at 16 kHz. For example, utterance(1000, 16000, 400) gives
        // 16000 tone samples plus 6400 silent ones, 44800 bytes in all.
        final int tone = toneMillis * 16;
        // Two bytes per sample, little-endian. The silent tail is never written and keeps the
        // zeros the buffer is allocated with.
        final ByteBuffer pcm = ByteBuffer.allocate((tone + silenceMillis * 16) * 2).order(ByteOrder.LITTLE_ENDIAN);
        for (int i = 0; i < tone; i++) {
            pcm.putShort((short) (amplitude * Math.sin(2 * Math.PI * 440 * i / 16000)));
        }
        return pcm.array();
    }

    /** What an RtEngine reported to its listener. */
    static final class Heard implements AsrRtListener {
        /**
         * Copy-on-write lists and atomic counters, because the engine calls back from its own
         * threads while the test thread reads.
         */
        final List<TransferResult> results = new CopyOnWriteArrayList<>();
        final List<String> partials = new CopyOnWriteArrayList<>();
        final AtomicInteger restartFailures = new AtomicInteger();
        final AtomicInteger stops = new AtomicInteger();

        @Override
        public void onOneBest(int time, int index, String line) {
        }

        @Override
        public void onProgress(String message) {
            partials.add(message);
        }

        @Override
        public void onProgress(TransferResult result) {
            // Only results with text are kept, so an empty or null partial never counts toward
            // results.size().
            if (result.text != null && !result.text.isEmpty()) {
                results.add(result);
            }
        }

        @Override
        public void onRestartFailure() {
            restartFailures.incrementAndGet();
        }

        @Override
        public void onStop(TransferResult result) {
            stops.incrementAndGet();
        }
    }

    static void pause(long millis) {
        final long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            // Runs everything posted to the main looper, which Robolectric does not do by itself
            // while the test thread sleeps.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // Restores the interrupt flag; the loop still runs until the deadline.
                Thread.currentThread().interrupt();
            }
        }
    }
}
