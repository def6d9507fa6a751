package com.smart.remote.main;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;

import com.ElneRix.R;
import com.smart.remote.AppTestSupport;
import com.welderia.supertvcommunicator.VSSuperTVCommunicator;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import tvstandin.TvStandIn;

/**
 * Opens the remote screens as a user meets them (a TV picked on the search screen, the tabs),
 * against a TV stand-in on loopback, and touches them with MotionEvents.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class RemoteTestBase {

	/**
	 * This is a process-wide instance, so every test must close it in tearDown.
	 */
	final VSSuperTVCommunicator lib = VSSuperTVCommunicator.getInstance();
	Application app;
	TvStandIn tv;
	ActivityController<?> shown;
	final List<ActivityController<?>> screens = new ArrayList<>();
	/**
	 * Each gesture advances clock by 10 s, so down times only increase and no two gestures overlap
	 * in event time.
	 */
	long clock = SystemClock.uptimeMillis();

	@Before
	public void setUp() {
		// the screens' shared state outlives a test in one JVM, as it outlives a screen in the app
		BaseActivity.prevActivity = null;
		BaseActivity.forcedPrevActivity = null;
		BaseActivity.isOpenBrowserOpened = false;
		GestureActivity.isOpenBrowser = false;
		app = (Application) AppTestSupport.initOnWifi();
	}

	@After
	public void tearDown() {
		// The library is shut down before the TV, so it is not left talking to a closed TV.
		lib.closeTouchPadConnection();
		lib.endConnection();
		lib.doCleanup();
		if (tv != null) {
			tv.stop();
		}
	}

	/** Starts the TV, picks it on the search screen (not saving it) and opens the full remote, connected. */
	FullLayoutActivity openRemote(TvStandIn stand) throws Exception {
		tv = stand.start();
		pick(search());
		FullLayoutActivity full = next(FullLayoutActivity.class);
		// Other models count as connected once the TV has logged a "ws open".
		AppTestSupport.await("connected", () -> tv.model == TvStandIn.Model.MB90 ? !lib.isTCPConnectionAvailable()
				: tv.commands().stream().anyMatch(c -> c.startsWith("ws open")));
		return full;
	}

	/** Picks the first TV found, answering "no" to saving it. */
	void pick(SearchActivity search) {
		ListView list = search.findViewById(R.id.tvSearchList);
		AppTestSupport.await("the TV listed", () -> list.getCount() > 0);
		list.performItemClick(null, 0, 0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
	}

	SearchActivity search() {
		shown = Robolectric.buildActivity(SearchActivity.class).setup();
		return (SearchActivity) shown.get();
	}

	/**
	 * The screen the app started last: checks it, pauses the one shown and shows the new one, or
	 * brings back the one of its kind the intent reorders to the front.
	 */
	@SuppressWarnings("unchecked")
	<T extends Activity> T next(Class<T> screen) {
		// Idling first posts any startActivity still pending.
		ShadowLooper.idleMainLooper();
		Intent intent = shadowOf(app).getNextStartedActivity();
		// The class names are compared before the intent is used, so a missing start fails with a
		// message rather than a NullPointerException.
		assertEquals(screen.getName(), intent == null ? null : intent.getComponent().getClassName());
		ActivityController<?> previous = shown;
		if (previous != null) {
			previous.pause();
		}
		shown = null;
		// With REORDER_TO_FRONT, an existing, unfinished screen of the type is reused. If it is
		// the one just paused it is only resumed, otherwise it is restarted. The last match in
		// screens wins.
		if ((intent.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0) {
			for (ActivityController<?> c : screens) {
				if (c.get().getClass() == screen && !c.get().isFinishing()) {
					shown = c == previous ? c.newIntent(intent).resume() : c.newIntent(intent).restart().resume();
				}
			}
		}
		if (shown == null) {
			shown = Robolectric.buildActivity(screen, intent).setup();
			screens.add(shown);
		}
		// The previous screen is stopped only when it was replaced, and destroyed only if it is
		// finishing.
		if (previous != null && previous != shown) {
			previous.stop();
			if (previous.get().isFinishing()) {
				previous.destroy();
			}
		}
		ShadowLooper.idleMainLooper();
		return (T) shown.get();
	}

	/** Waits for n key codes at the TV and returns them (then forgets them). */
	List<String> keys(int n) {
		// With n of 0 this returns at once with whatever is logged.
		AppTestSupport.await(n + " keys at the TV", () -> keysAtTv().size() >= n);
		List<String> keys = keysAtTv();
		tv.clearCommands();
		return keys;
	}

	List<String> keysAtTv() {
		return tv.commands().stream().filter(c -> c.startsWith("key ")).map(c -> c.substring(4))
				.collect(Collectors.toList());
	}

	/** Auto lock turned on in the settings while the screen shown is open: whether it still keeps the screen on. */
	boolean keepsScreenOnAfterAutoLockIsTurnedOn() {
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("autolock_pref", true).commit();
		// Pausing and resuming makes the screen read the setting again.
		shown.pause().resume();
		return (((Activity) shown.get()).getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0;
	}

	void wifi(boolean on) {
		AppTestSupport.setWifi(app, on);
		// The old connectivity broadcast carries the Wi-Fi NetworkInfo, so receivers see the
		// change.
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NETWORK_INFO,
				app.getSystemService(ConnectivityManager.class).getNetworkInfo(ConnectivityManager.TYPE_WIFI)));
		ShadowLooper.idleMainLooper();
	}

	/** A touch event t ms into a gesture that began at down, with a finger at each (x, y). */
	static MotionEvent touch(long down, long t, int action, float... xy) {
		// Coordinates come in (x, y) pairs, one per finger. Pointer ids run from 0 to n - 1.
		int n = xy.length / 2;
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[n];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
		for (int i = 0; i < n; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		return MotionEvent.obtain(down, down + t, action, n, properties, coords, 0, 0, 1, 1, 0, 0,
				InputDevice.SOURCE_TOUCHSCREEN, 0);
	}

	/** A finger drawn quickly from (x0, y0) to (x1, y1) and lifted. */
	void drag(View view, float x0, float y0, float x1, float y1) {
		long down = clock += 10000;
		view.dispatchTouchEvent(touch(down, 0, MotionEvent.ACTION_DOWN, x0, y0));
		// Five moves over 50 ms. For example, 250 to 50 goes in 40 px steps, or 4 px per ms.
		for (int i = 1; i <= 5; i++) {
			view.dispatchTouchEvent(touch(down, 10 * i, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 5, y0 + (y1 - y0) * i / 5));
		}
		view.dispatchTouchEvent(touch(down, 50, MotionEvent.ACTION_UP, x1, y1));
	}

	void tap(View view, float x, float y) {
		long down = clock += 10000;
		view.dispatchTouchEvent(touch(down, 0, MotionEvent.ACTION_DOWN, x, y));
		view.dispatchTouchEvent(touch(down, 50, MotionEvent.ACTION_UP, x, y));
	}
}
