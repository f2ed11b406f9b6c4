package com.bd.easytraxstandard;

import android.content.Intent;
import android.os.Looper;

import org.robolectric.Shadows;

import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

import standin.StandIns;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Shared steps of the job tests: the stand-in servers, and waiting for the app's AsyncTasks. */
public final class TestSupport {
    public static final String USER = "user@fleet.example";
    public static final String PASSWORD = "fleet2024";

    private TestSupport() {}

    public static void servers() {
        StandIns.startIfNeeded();
    }

    /** Runs the main looper until the condition holds, while background tasks run for real. */
    public static <T> T await(Supplier<T> condition) {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            T value = condition.get();
            if (value != null && !Boolean.FALSE.equals(value)) return value;
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("timed out");
        return null;
    }

    /** The next activity the app started, once it has started one. */
    public static Intent nextStarted() {
        return await(() -> Shadows.shadowOf(Application.getApp()).getNextStartedActivity());
    }

    public static void idleFor(long seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(seconds, TimeUnit.SECONDS);
    }
}
