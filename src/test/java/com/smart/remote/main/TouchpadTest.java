package com.smart.remote.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.MotionEvent;
import android.view.View;

import com.ElneRix.R;
import com.smart.remote.AppTestSupport;
import com.smart.remote.gesture.MouseHandler;
import com.smart.remote.gesture.NavigationHandler;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import tvstandin.TvStandIn;

/** The gesture screen turns into a touchpad while the TV's browser is open. */
public class TouchpadTest extends RemoteTestBase {

	/**
	 * Pulls the signed dx, dy and the button out of a mouseevent command; [^-\d]+ skips to the
	 * next digit or minus sign, so a move of 10 right and 5 down reads "10,5,0".
	 */
	static final Pattern TOUCH = Pattern.compile("dx[^-\\d]+(-?\\d+)[^-\\d]+dy[^-\\d]+(-?\\d+).*button\\D+(\\d+)");

	@Test
	public void mb90() throws Exception {
		run(TvStandIn.Model.MB90, "1");
	}

	@Test
	public void mb100() throws Exception {
		run(TvStandIn.Model.MB100, "0");
	}

	/** Moves and a tap reach the TV; click is the button value the model's delayed click sends. */
	void run(TvStandIn.Model model, String click) throws Exception {
		openRemote(new TvStandIn(model, "127.0.0.2"));
		tv.browser(true);
		AppTestSupport.await("the gesture screen", () -> shadowOf(app).peekNextStartedActivity() != null);
		GestureActivity gestures = next(GestureActivity.class);
		assertTrue(gestures.gestureHandler instanceof MouseHandler);
		View pad = gestures.findViewById(R.id.navigationgesturelayout);
		tv.clearCommands();
		// Each gesture gets a down time 10 s past the previous one on the test clock.
		long down = clock += 10000;
		pad.dispatchTouchEvent(touch(down, 0, MotionEvent.ACTION_DOWN, 100, 100));
		pad.dispatchTouchEvent(touch(down, 10, MotionEvent.ACTION_MOVE, 110, 105));
		pad.dispatchTouchEvent(touch(down, 20, MotionEvent.ACTION_UP, 113, 107));
		tap(pad, 150, 150);
		// Touches may arrive in any order, so they are sorted; moves are deltas from the last
		// point: 110-100, 105-100 gives 10,5 and 113-110, 107-105 gives 3,2.
		assertEquals(Arrays.asList("0,0,0", "0,0,1", "10,5,0", "3,2,0"), touches(4).stream().sorted().collect(Collectors.toList()));
		// The model's delayed click is only sent once the main looper has run 300 ms.
		ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
		assertEquals(Arrays.asList("0,0," + click), touches(1));
		// a tap, then pressed again at once and moved: the press drags until it is lifted
		tap(pad, 150, 150);
		down = clock += 10000;
		pad.dispatchTouchEvent(touch(down, 0, MotionEvent.ACTION_DOWN, 150, 150));
		// The press is held past the 300 ms before it moves.
		ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
		pad.dispatchTouchEvent(touch(down, 10, MotionEvent.ACTION_MOVE, 170, 150));
		pad.dispatchTouchEvent(touch(down, 20, MotionEvent.ACTION_UP, 170, 150));
		// The drag is 170-150 = 20 across and 0 down.
		assertEquals(Arrays.asList("0,0,0", "0,0,1", "0,0,1", "20,0,0"), touches(4).stream().sorted().collect(Collectors.toList()));

		tv.browser(false);
		AppTestSupport.await("the full remote", () -> shadowOf(app).peekNextStartedActivity() != null);
		// The same activity swaps its handler back when the browser closes.
		assertTrue(gestures.gestureHandler instanceof NavigationHandler);
		next(FullLayoutActivity.class);
	}

	/** Waits for n touch commands at the TV and returns them as "dx,dy,button" (then forgets them). */
	List<String> touches(int n) {
		// Only mouseevent commands count towards n; other commands may be queued too.
		AppTestSupport.await(n + " touches", () -> tv.commands().stream().filter(c -> c.contains("mouseevent")).count() >= n);
		// Commands the pattern does not match are dropped from the result.
		List<String> touches = tv.commands().stream().map(TOUCH::matcher).filter(Matcher::find)
				.map(m -> m.group(1) + "," + m.group(2) + "," + m.group(3)).collect(Collectors.toList());
		tv.clearCommands();
		return touches;
	}
}
