/*
 * Two helpers for Robolectric tests. waitFor keeps running the main looper until a condition
 * holds, because HTTP answers arrive from worker threads and are posted back to it. open builds
 * and resumes the activity whose intent the code under test started.
 */
package com.xiaomi.mgp.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;

import java.util.function.BooleanSupplier;

/** Shared by the tests: waits on the main looper, and opens the screens the code starts. */
public final class TestSupport {

	private TestSupport() {
	}

	/** Runs the main looper until the condition holds (HTTP answers come from worker threads). */
	public static void waitFor(String what, BooleanSupplier condition) {
		// The 15 s deadline is real wall-clock time, not the looper's simulated clock.
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			// The condition is checked after each idle, so work that has just been posted to the
			// main looper is seen.
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what);
			}
			try {
				// A 20 ms sleep gives the worker threads time to answer before the next idle.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** The Activity that the code started from {@code from}, created and resumed. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T open(Activity from) {
		// getNextStartedActivity takes the intent off the queue, so each call to open uses the
		// next started activity. Activities started from the application context are looked for
		// second.
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (intent == null) {
			intent = shadowOf(from.getApplication()).getNextStartedActivity();
		}
		if (intent == null) {
			throw new AssertionError("no Activity was started");
		}
		try {
			// The cast is unchecked: a caller expecting the wrong type gets a ClassCastException
			// at its own assignment.
			Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
			return Robolectric.buildActivity(type, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}
}
