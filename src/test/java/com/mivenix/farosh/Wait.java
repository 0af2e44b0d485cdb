/*
 * Polls a condition on the test thread, draining Robolectric's main looper before each check so
 * that callbacks posted by real background work get to run. The test fails with the given label
 * once the deadline passes.
 */
package com.mivenix.farosh;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

/** The wait the areas' tests share: runs the main looper until a condition holds (network, database and device work is real). */
public final class Wait {
    private Wait() {
    }

    /** Waits up to 30 s; a loaded machine is slow, and the wait ends as soon as the condition holds. */
    public static void until(String what, BooleanSupplier condition) {
        // All waits that don't give a limit share this 30000 ms ceiling.
        until(what, 30000, condition);
    }

    public static void until(String what, long millis, BooleanSupplier condition) {
        // The deadline is fixed once, up front. With millis of zero or less the loop never runs,
        // and the test fails without checking the condition.
        final long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            // Draining comes before the check, so a result posted to the main thread since the
            // last round is seen on this round.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                // The 20 ms pause lets background threads make progress between drains.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // The interrupt flag is restored, but the wait goes on; only the deadline ends the
                // loop.
                Thread.currentThread().interrupt();
            }
        }
        // fail throws an AssertionError, so nothing after a timed-out wait runs.
        fail("timed out waiting for " + what);
    }
}
