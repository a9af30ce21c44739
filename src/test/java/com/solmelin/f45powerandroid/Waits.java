package com.solmelin.f45powerandroid;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Runs the main looper until a condition holds, for answers that arrive from other threads. The
 * looper's clock moves on with real time, so delayed tasks run when they are due.
 */
public final class Waits {
    private Waits() {
    }

    public static void until(BooleanSupplier condition) {
        until(condition, 30000);
    }

    public static void until(BooleanSupplier condition, long timeoutMillis) {
        // Deadline on the wall clock, so the timeout counts real time, not looper time.
        long end = System.currentTimeMillis() + timeoutMillis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("condition not reached in time");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // Keeps the interrupt flag; the loop still ends at the condition or the deadline.
                Thread.currentThread().interrupt();
            }
        }
    }
}
