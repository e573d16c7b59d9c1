/*
 * Utilities for the Robolectric tests, which run the main looper paused: waitFor polls a
 * condition, shown and text read what views display, and currentPage finds the pager page on
 * screen.
 */
package by.selmeria.tastebelarus;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.time.Duration;
import java.util.concurrent.Callable;

/** Waits for background work the way the app's main thread sees it, and reads what views show. */
class Helpers {

	/**
	 * Runs the main looper, its clock keeping pace, until the call gives a value that is neither
	 * null nor false.
	 */
	static <T> T waitFor(Callable<T> call) throws Exception {
		// Up to 500 rounds, each advancing looper time 20 ms and sleeping 20 ms of real time so
		// background threads and servers progress, about ten seconds before failing.
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			T value = call.call();
			// Rejecting Boolean.FALSE lets a boolean condition be polled as well as a lookup that
			// is null until ready.
			if (value != null && !Boolean.FALSE.equals(value)) {
				return value;
			}
			Thread.sleep(20);
		}
		throw new AssertionError("timed out");
	}

	/** Waits until the view shows a picture, and gives it. */
	static Bitmap shown(final ImageView view) throws Exception {
		return waitFor(() -> view.getDrawable() instanceof BitmapDrawable
				? ((BitmapDrawable) view.getDrawable()).getBitmap() : null);
	}

	static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	static View currentPage(MainActivity activity) {
		ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
		for (int i = 0; i < pager.getChildCount(); i++) {
			// ViewPager lays pages side by side and scrolls to the shown one, so only its left
			// edge equals scrollX; kept neighbours sit a page width away.
			if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
				return pager.getChildAt(i);
			}
		}
		throw new AssertionError("no page shown");
	}
}
