/*
 * Shows a splash screen whose layout depends on the package name, starts crash reporting for one
 * package, and initialises the TV communicator. After three seconds a background thread opens
 * SearchActivity and then finishes the splash.
 */
package com.smart.remote.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;

import com.ElneRix.R;
import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.core.CrashlyticsCore;
import com.welderia.supertvcommunicator.VSSuperTVCommunicator;

import io.fabric.sdk.android.Fabric;

public class SplashActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Crash reporting is started only for the "com.ElneRix" package.
		if(getApplication().getPackageName().equals("com.ElneRix")){

			Fabric.with(this,
					new Crashlytics.Builder().core(new CrashlyticsCore.Builder().disabled(false).build()).build());
		}

		if ("com.welderia.SmartRemote.disabled".equals(getApplicationContext()
				.getPackageName())) {
			setContentView(R.layout.splashviewdisabled);
		} else if ("com.welderia.SmartRemote.disableden"
				.equals(getApplicationContext().getPackageName())) {
			setContentView(R.layout.splashviewdisableden);
		} else {
			setContentView(R.layout.splashview);
		}

		// Initialises the singleton early; SearchActivity initialises it again in its own
		// onCreate.
		VSSuperTVCommunicator.getInstance().init(this);
		Thread splashThread = new Thread() {
			@Override
			public void run() {

				// Sleeps on the background thread so the UI thread keeps drawing the splash.
				SystemClock.sleep(3000);
				Intent myIntent = new Intent(getApplicationContext(),
						SearchActivity.class);
				// FLAG_ACTIVITY_SINGLE_TOP reuses a SearchActivity already at the top instead of
				// stacking a second one.
				myIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				// If the user has already left, no search screen is opened, but the splash still
				// finishes.
				if (!isFinishing()) {

					startActivity(myIntent);
				}
				finish();
			}
		};
		splashThread.start();
	}

}
