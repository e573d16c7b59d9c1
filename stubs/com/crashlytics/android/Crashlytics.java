// Stand-in for the Crashlytics crash reporting SDK, which no registry serves: start() only logs
// that crash reporting began; nothing is collected or sent.
package com.crashlytics.android;

import android.content.Context;
import android.util.Log;

public class Crashlytics {

	public static void start(Context context) {
		Log.i("Crashlytics", "crash reporting started for " + context.getPackageName());
	}
}
