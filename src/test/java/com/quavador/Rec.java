/*
 * Records listener callbacks for tests. of builds a dynamic proxy for any interface that logs each
 * call as a "method:firstArg" string and keeps its arguments at the same index. await polls those
 * logs from the test thread while the callbacks arrive on other threads. utterance builds
 * synthetic 16-bit PCM for audio input.
 */
package com.quavador;

import java.lang.reflect.Proxy;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Test helper: a listener of any interface that records "method:firstArg" events, and test audio. */
final class Rec {
    /**
     * Copy-on-write lists, because SDK threads append while the test thread reads by index.
     * events[k] and args[k] come from the same call.
     */
    final List<String> events = new CopyOnWriteArrayList<>();
    final List<Object[]> args = new CopyOnWriteArrayList<>();

    <T> T of(Class<T> type) {
        // The handler answers every listener method with null, which fits void callbacks.
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (p, m, a) -> {
            // equals, hashCode and toString also reach the handler. They are answered by identity
            // and a fixed "Rec" string, and are not logged.
            if (m.getDeclaringClass() == Object.class) {
                return m.getName().equals("equals") ? (Object) (p == a[0])
                        : m.getName().equals("hashCode") ? (Object) System.identityHashCode(p) : "Rec";
            }
            // A byte[] first argument is logged by its length: a 3840-byte array gives
            // "name:3840". A call with no arguments, or with a null first argument, logs the bare
            // method name.
            Object first = a == null || a.length == 0 ? null : a[0] instanceof byte[] ? ((byte[]) a[0]).length : a[0];
            events.add(first == null ? m.getName() : m.getName() + ":" + first);
            args.add(a == null ? new Object[0] : a);
            return null;
        }));
    }

    /** Waits up to 30 s for an event starting with prefix; returns its arguments. */
    Object[] await(String prefix) throws InterruptedException {
        // 3000 polls of 10 ms make the 30 s limit. The earliest matching event wins, not the
        // newest.
        for (int i = 0; i < 3000; i++) {
            int k = indexOf(prefix);
            if (k >= 0) return args.get(k);
            Thread.sleep(10);
        }
        throw new AssertionError("no " + prefix + " in " + events);
    }

    int indexOf(String prefix) {
        for (int k = 0; k < events.size(); k++) if (events.get(k).startsWith(prefix)) return k;
        return -1;
    }

    /** 16 kHz mono 16-bit PCM: silence, then a tone of the given length, then silence. */
    static byte[] utterance(int silenceMs, int toneMs, int hz) {
        // 16 samples per millisecond at 16 kHz. utterance(100, 200, 440) gives 400 × 16 = 6400
        // samples, which is 12800 bytes, with the tone on samples 1600..4799.
        int n = (2 * silenceMs + toneMs) * 16;
        byte[] pcm = new byte[n * 2];
        for (int i = silenceMs * 16; i < (silenceMs + toneMs) * 16; i++) {
            short s = (short) (8000 * Math.sin(2 * Math.PI * hz * i / 16000.0));
            // Little-endian: the low byte comes first, then the high byte of the sample, whose
            // amplitude is at most 8000.
            pcm[2 * i] = (byte) s;
            pcm[2 * i + 1] = (byte) (s >> 8);
        }
        return pcm;
    }
}
