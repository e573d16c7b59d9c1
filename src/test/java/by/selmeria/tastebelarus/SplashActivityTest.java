/*
 * Checks SplashActivity's set-up and timing: a full-screen window, crash reporting started (seen
 * as the log line Crashlytics.start writes here), MainActivity started and the splash finished no
 * sooner than two seconds, and no start while paused until it resumes.
 */
package by.selmeria.tastebelarus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.WindowManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

	@Test
	public void showsSplashFullScreenThenOpensMainActivity() throws Exception {
		long start = System.currentTimeMillis();
		final SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		assertTrue((splash.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		assertEquals("crash reporting started for by.selmeria.tastebelarus",
				ShadowLog.getLogsForTag("Crashlytics").get(0).msg);

		Intent next = Helpers.waitFor(() -> shadowOf(splash).getNextStartedActivity());
		// Measured in real time: each waitFor round also sleeps 20 ms, so real and looper time
		// advance together.
		assertTrue(System.currentTimeMillis() - start >= 2000);
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(splash.isFinishing());
	}

	@Test
	public void pausedSplashOpensMainActivityOnResume() throws Exception {
		ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup().pause();
		// 2.5 s of real time plus an idle would pass the delay, yet nothing may start while
		// paused.
		Thread.sleep(2500);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(controller.get()).getNextStartedActivity());

		// Resuming alone, with no further idling, must start MainActivity and finish the splash.
		controller.resume();
		assertEquals(MainActivity.class.getName(),
				shadowOf(controller.get()).getNextStartedActivity().getComponent().getClassName());
		assertTrue(controller.get().isFinishing());
	}
}
