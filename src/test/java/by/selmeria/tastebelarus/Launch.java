/*
 * Runs the start-up path by hand: whatever activity the manifest marks as launcher is built from
 * the package manager's launch intent and waited on until it starts another activity. That intent
 * then builds MainActivity, whose current page texts and drawer entries are printed.
 */
package by.selmeria.tastebelarus;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app as its launcher icon does and prints what the main screen shows. Not part of the
 * plain test run: mvn test -Dtest=Launch
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

	@Test
	public void start() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Intent launcher = context.getPackageManager().getLaunchIntentForPackage(
				context.getPackageName());
		final Activity splash = Robolectric.buildActivity(
				Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class),
				launcher).setup().get();
		// waitFor advances the looper so the launcher activity's delay runs out and its next
		// activity start is recorded.
		Intent next = Helpers.waitFor(() -> shadowOf(splash).getNextStartedActivity());
		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();

		StringBuilder out = new StringBuilder("\n== " + main.getClass().getSimpleName() + " ==\n");
		for (int id : new int[] {R.id.title_eng, R.id.title, R.id.transcription, R.id.description, R.id.tag}) {
			out.append(((TextView) Helpers.currentPage(main).findViewById(id)).getText()).append('\n');
		}
		out.append("== drawer ==\n");
		ListView drawer = (ListView) main.findViewById(R.id.left_drawer);
		for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
			out.append(drawer.getAdapter().getItem(i)).append('\n');
		}
		System.out.println(out);
	}
}
