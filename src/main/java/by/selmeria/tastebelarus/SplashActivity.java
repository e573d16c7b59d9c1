/*
 * Shows the splash layout full screen for two seconds, then opens MainActivity and finishes. A
 * Timer fires on its own thread and posts back to the UI thread through a Handler. runApp launches
 * only when the timer is done and the activity is not paused, so a splash sent to the background
 * launches at its next onResume.
 */
package by.selmeria.tastebelarus;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.view.WindowManager;

import com.crashlytics.android.Crashlytics;

import java.util.Timer;
import java.util.TimerTask;

public class SplashActivity extends Activity {
	private boolean paused = false;
	private boolean timerEnd = false;
	SharedPreferences prefs;

	Timer myTimer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Crashlytics.start(this);

        // no title
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		// to remove status bar
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.activity_splash);

		prefs = getSharedPreferences(getPackageName(), Context.MODE_MULTI_PROCESS);

		myTimer = new Timer();

		// Created on the main thread, so the posted runnable runs there, where the flag and
		// startActivity are used.
		final Handler uiHandler = new Handler();
		myTimer.schedule(new TimerTask() {
			@Override
			public void run() {

				uiHandler.post(new Runnable() {
					@Override
					public void run() {
						timerEnd = true;
						runApp();
					}
				});
			}
		}, 2000);
	}

	private void runApp() {
		// Both checks are needed: onResume calls this before the timer ends, and the timer may end
		// while the activity is paused.
		if (!paused && timerEnd) {
			startActivity(new Intent(getApplicationContext(),
					MainActivity.class));
			finish();
		}
	}

	/* ONPAUSE RUNNING */
	@Override
	protected void onPause() {
		paused = true;
		super.onPause();
	}

	@Override
	protected void onResume() {
		paused = false;
		runApp();
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// Ends the timer's thread, and drops the task if it has not run yet.
		myTimer.cancel();
		super.onDestroy();
	}

}
