/*
 * A JUnit rule that owns an ApiServer for one test. Before the test it starts the server and
 * stores its two base URLs in system properties; after the test it stops it. launch and waitFor
 * are static helpers, so tests drive the app through them while the rule instance only holds the
 * server.
 */
package com.talrivik.appsdertom;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import java.util.function.BooleanSupplier;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import stubs.api.ApiServer;

/**
 * Starts the API stand-in from stubs/ for one test, points the app at it, and lets a test wait
 * for the app's answers, which arrive on the main looper.
 */
public class StandIn extends ExternalResource {

	public ApiServer server;

	@Override
	protected void before() throws Throwable {
		server = ApiServer.start(0);
		System.setProperty("appsdertom.api.url", server.baseUrl());
		// AvitoApp reads this only when the first application instance is created, so it must be
		// set before launch builds the activity.
		System.setProperty("appsdertom.parse.url", server.parseUrl());
	}

	@Override
	protected void after() {
		server.stop();
	}

	/**
	 * Starts the activity the manifest names as launcher, as Android starts it, and waits until
	 * its list is filled.
	 */
	public static Activity launch() throws Exception {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		// setup runs create, start and resume and makes the window visible, as a real launch does.
		Activity activity = Robolectric.buildActivity(
				Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch)
				.setup().get();
		ListView list = (ListView) activity.findViewById(android.R.id.list);
		// The lambda captures list, so every pass re-reads its adapter, which the activity may set
		// only after an answer arrives.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		return activity;
	}

	/** Runs the main looper until the condition holds; fails after ten seconds. */
	public static void waitFor(BooleanSupplier condition) {
		// Wall-clock deadline. Each round idles the main looper and then sleeps 20 ms, so the
		// condition is checked at most about 500 times.
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for the app");
			}
			// Answers from other threads are posted to the main looper, and idle runs them so the
			// condition can change.
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				// An interrupt ends the wait as a test failure instead of looping on.
				throw new AssertionError(e);
			}
		}
	}
}
