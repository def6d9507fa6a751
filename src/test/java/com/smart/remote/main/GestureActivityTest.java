/*
 * Drives the gesture remote, opened from the full remote against an MB90 TvStandIn, with swipes,
 * taps and pinches built from RemoteTestBase's MotionEvent helpers, and checks the key codes that
 * reach the TV. Each test opens the screen through openGestures, snaps the pager to a page, lets
 * the main looper settle and then touches that page's area. keys(n) waits for the TV's commands
 * and clears them, so each gesture is judged on its own. Counting Timer threads before and after
 * shows that repeated sends stop once the fingers lift. Motion detection is driven by
 * rotation-vector events fed to a shadow sensor.
 */
package com.smart.remote.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ElneRix.R;
import com.smart.remote.AppTestSupport;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;

import tvstandin.TvStandIn;

/** The gesture remote, its pages, info pictures and motion gestures. */
public class GestureActivityTest extends RemoteTestBase {

	/**
	 * AREAS, INFO and INFO_PICTURES are indexed by page 0 to 2, the same index the pager is
	 * snapped to, so entry i of each belongs to page i.
	 */
	static final int[] AREAS = { R.id.pvmgesturelayout, R.id.navigationgesturelayout, R.id.playergesturelayout };
	static final int[] INFO = { R.id.info_gestures_pvm, R.id.info_gestures_navigasyon, R.id.info_gestures_player };
	/**
	 * The drawable each page's info screen must show, compared by the resource id it was created
	 * from.
	 */
	static final int[] INFO_PICTURES = { R.drawable.info_pvm_v2, R.drawable.info_nav_v2, R.drawable.info_player_v2 };
	// per page: swipe left, right, up, down, tap, pinch out, pinch in
	static final String[][] KEYS = { { "1017", "1016", "1032", "1033", "1018", "1013", "1048" },
			{ "1021", "1022", "1020", "1019", "1053", "1010", "1046" },
			{ "1027", "1028", "1024", "1049", "1025", "1010", "1046" } };

	/**
	 * Clicks the full remote's gesture button and takes the GestureActivity it starts; idling the
	 * main looper for a second lets posted layout and setup work run before any touch.
	 */
	GestureActivity openGestures() throws Exception {
		openRemote(new TvStandIn(TvStandIn.Model.MB90, "127.0.0.2")).findViewById(R.id.gesture_button).performClick();
		GestureActivity gestures = next(GestureActivity.class);
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		return gestures;
	}

	@Test
	public void eachPageSendsItsCommands() throws Exception {
		GestureActivity gestures = openGestures();
		// The Timer thread count before any gesture, the baseline the later await compares
		// against.
		long running = timers();
		for (int page = 0; page < 3; page++) {
			gestures.gesturePager.snapToPage(page);
			ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
			View area = gestures.findViewById(AREAS[page]);
			// The moves are in the same order as the columns of KEYS, so moves[i] on page p must
			// send exactly KEYS[p][i]. pinch(area, 180, 95) brings the fingers together and
			// pinch(area, 95, 180) spreads them.
			Runnable[] moves = { () -> drag(area, 250, 180, 50, 180), () -> drag(area, 50, 180, 250, 180),
					() -> drag(area, 160, 300, 160, 60), () -> drag(area, 160, 60, 160, 300),
					() -> tap(area, 160, 180), () -> pinch(area, 180, 95), () -> pinch(area, 95, 180) };
			for (int i = 0; i < moves.length; i++) {
				moves[i].run();
				// keys(1) both waits for the one code and clears it, so the next move starts from
				// an empty list.
				assertEquals("page " + page + " gesture " + i, Arrays.asList(KEYS[page][i]), keys(1));
			}
		}
		// Every timer started by a gesture must end once the fingers lift; the count may only fall
		// back to the baseline or below.
		AppTestSupport.await("no timer left running", () -> timers() <= running);
		// With auto lock turned on, the gesture screen must stop keeping the screen on.
		assertFalse(keepsScreenOnAfterAutoLockIsTurnedOn());
		for (int page = 0; page < 3; page++) {
			gestures.findViewById(INFO[page]).performClick();
			InfoActivity info = next(InfoActivity.class);
			// The info screen's picture is the first child of its content view; its drawable's
			// source resource id tells which page's picture was opened.
			ImageView picture = (ImageView) ((ViewGroup) info.findViewById(android.R.id.content)).getChildAt(0);
			assertEquals(INFO_PICTURES[page], shadowOf(picture.getDrawable()).getCreatedFromResId());
		}
	}

	@Test
	public void aLongSwipeRepeatsUntilLiftedOnThePageShown() throws Exception {
		GestureActivity gestures = openGestures();
		long running = timers();
		gestures.gesturePager.snapToPage(0);
		// A swipe left from x 250 to 100, held for 1.8 s on page 0, must repeat page 0's
		// swipe-left code at least three times and send no other key.
		List<String> held = longSwipe(gestures.findViewById(AREAS[0]), 250, 180, 100, 180);
		assertTrue(held.toString(), held.size() >= 3 && held.stream().allMatch("1017"::equals));
		// a long swipe down right after the page changed acts for the player page
		gestures.gesturePager.snapToPage(2);
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		held = longSwipe(gestures.findViewById(AREAS[2]), 160, 60, 160, 300);
		// One send is enough here, but every send must be page 2's swipe-down code and not page
		// 0's.
		assertTrue(held.toString(), held.size() >= 1 && held.stream().allMatch("1049"::equals));
		// a finger held still is a long press: its lift ends the timers as well
		long down = clock += 10000;
		gestures.findViewById(AREAS[2]).dispatchTouchEvent(touch(down, 0, MotionEvent.ACTION_DOWN, 160, 180));
		// Idles the looper until one second after down on the uptime clock, so the still finger is
		// held past the long-press time before it lifts at t = 1000.
		ShadowLooper.idleMainLooper(down + 1000 - SystemClock.uptimeMillis(), TimeUnit.MILLISECONDS);
		gestures.dispatchTouchEvent(touch(down, 1000, MotionEvent.ACTION_UP, 160, 180));
		AppTestSupport.await("no timer left running", () -> timers() <= running);
	}

	/**
	 * Counts live threads whose names start with "Timer-", the default name java.util.Timer gives
	 * its thread, so a rise means a Timer is still alive.
	 */
	static long timers() {
		return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("Timer-")).count();
	}

	/** Holds a swipe for 1.8 seconds, lifts it, and gives the keys it sent (none after the lift). */
	List<String> longSwipe(View area, float x0, float y0, float x1, float y1) throws Exception {
		// Each gesture's down time is set 10 s past the previous one, so events of separate
		// gestures never share a down time.
		long down = clock += 10000;
		area.dispatchTouchEvent(touch(down, 0, MotionEvent.ACTION_DOWN, x0, y0));
		area.dispatchTouchEvent(touch(down, 50, MotionEvent.ACTION_MOVE, x1, y1));
		// The repeats come from the Timer threads that timers() counts, and those run on real
		// time, so the hold is a real sleep rather than looper idling.
		Thread.sleep(1800);
		// The lift's time of down + 5000 is only a timestamp on the event; it causes no wait.
		area.dispatchTouchEvent(touch(down, 5000, MotionEvent.ACTION_UP, x1, y1));
		Thread.sleep(300);
		List<String> held = keysAtTv();
		Thread.sleep(500);
		// keys(0) returns at once with whatever arrived in the extra 500 ms; being equal to held
		// proves no key came after the lift.
		assertEquals(held, keys(0));
		return held;
	}

	@Test
	public void motionSendsSwipes() throws Exception {
		// Motion detection is turned on, a gyroscope is reported and the rotation-vector sensor is
		// registered with the shadow SensorManager, all before the screen opens.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("motiondetection_pref", true).commit();
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_SENSOR_GYROSCOPE, true);
		SensorManager sensors = app.getSystemService(SensorManager.class);
		Sensor rotation = ShadowSensor.newInstance(Sensor.TYPE_ROTATION_VECTOR);
		shadowOf(sensors).addSensor(rotation);
		openGestures();
		// turned 120 degrees to the right in 20 degree steps, then back a little: a swipe right
		for (int azimuth : new int[] { 0, 20, 40, 60, 80, 100, 120, 110 }) {
			// The third value of a rotation vector is the sine of half the turn about the z axis,
			// so sin(toRadians(-azimuth) / 2) describes a turn of minus azimuth degrees; for
			// example, 120 gives sin(-60°) ≈ -0.866.
			shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(rotation,
					new float[] { 0, 0, (float) Math.sin(Math.toRadians(-azimuth) / 2) }).build());
		}
		// The whole turn must send exactly one key, 1022, which is KEYS[1][1], page 1's
		// swipe-right code; no page is snapped here, so the screen is expected to open on page 1.
		assertEquals(Arrays.asList("1022"), keys(1));
	}

	/** Two fingers moved apart or together, from span h0 to span h1 (as half spans). */
	void pinch(View view, float h0, float h1) {
		// The fingers lie on a line through the centre (160, 170) with direction (0.8, 0.6), a
		// unit vector, so each finger is h from the centre. For example, h = 180 puts them at (16,
		// 62) and (304, 278).
		long down = clock += 10000;
		float cx = 160, cy = 170;
		view.dispatchTouchEvent(touch(down, 0, MotionEvent.ACTION_DOWN, cx - h0 * 0.8f, cy - h0 * 0.6f));
		// The second finger goes down as ACTION_POINTER_DOWN with pointer index 1 shifted into the
		// action's index bits, while the first finger stays where it went down.
		int pointerDown = MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
		view.dispatchTouchEvent(touch(down, 10, pointerDown, cx - h0 * 0.8f, cy - h0 * 0.6f, cx + h0 * 0.8f, cy + h0 * 0.6f));
		for (int i = 1; i <= 10; i++) {
			// Ten steps change the half span linearly; step i gives h0 + (h1 - h0) * i / 10, so
			// from 180 to 95 the first step is 171.5.
			float h = h0 + (h1 - h0) * i / 10;
			view.dispatchTouchEvent(touch(down, 10 + 10 * i, MotionEvent.ACTION_MOVE, cx - h * 0.8f, cy - h * 0.6f, cx + h * 0.8f, cy + h * 0.6f));
		}
		// Pointer index 1 lifts first, then the last finger goes up alone, the order in which a
		// two-finger gesture ends.
		int pointerUp = MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
		view.dispatchTouchEvent(touch(down, 130, pointerUp, cx - h1 * 0.8f, cy - h1 * 0.6f, cx + h1 * 0.8f, cy + h1 * 0.6f));
		view.dispatchTouchEvent(touch(down, 140, MotionEvent.ACTION_UP, cx - h1 * 0.8f, cy - h1 * 0.6f));
	}
}
