package com.smart.remote.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.ElneRix.R;
import com.smart.remote.pagers.VerticalPager;
import com.welderia.supertvcommunicator.Mapper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import tvstandin.TvStandIn;

/** The full remote, opened from the search screen. */
public class FullLayoutActivityTest extends RemoteTestBase {

	@Test
	public void fullRemoteSendsItsKeys() throws Exception {
		TvStandIn stand = new TvStandIn(TvStandIn.Model.MB90, "127.0.0.2");
		stand.threeD = true;
		FullLayoutActivity full = openRemote(stand);
		View screen = full.getWindow().getDecorView();
		assertEquals(R.drawable.full_misc_3d, shadowOf(screen.findViewWithTag("BUTTON_FAV").getBackground()).getCreatedFromResId());

		List<String> sent = new ArrayList<>();
		for (String tag : Mapper.getInstance().buttonList) {
			View button = screen.findViewWithTag(tag);
			if (button != null) {
				button.performClick();
				sent.add(Mapper.getInstance().getValueForMessage(tag.replace("EXIT_2", "EXIT")));
			}
		}
		List<String> keys = keys(sent.size());
		Collections.sort(sent);
		Collections.sort(keys);
		assertEquals(sent, keys);

		// a swipe to the left in each volume area: one key while moving, two for the fling
		swipeVolume(full, R.id.volumepanviewpvm);
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		((VerticalPager) full.findViewById(R.id.pager)).snapToPage(2);
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		swipeVolume(full, R.id.volumepanviewplayer);

		// held for about 1.3 s: volume repeats every 150 ms, arrows every 600 ms, until released
		for (String tag : new String[] { "BUTTON_VOL_UP", "BUTTON_UP" }) {
			View button = screen.findViewWithTag(tag);
			long down = clock += 10000;
			button.dispatchTouchEvent(touch(down, 0, MotionEvent.ACTION_DOWN, 5, 5));
			ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
			Thread.sleep(1300);
			button.dispatchTouchEvent(touch(down, 2000, MotionEvent.ACTION_UP, 5, 5));
			Thread.sleep(300);
			List<String> held = keysAtTv();
			Thread.sleep(600);
			assertEquals(held, keys(0));
			assertTrue(held.toString(), held.size() >= (tag.contains("VOL") ? 6 : 2)
					&& held.stream().allMatch(Mapper.getInstance().getValueForMessage(tag)::equals));
		}

		full.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
		assertEquals(Arrays.asList("1017"), keys(1));

		assertFalse(keepsScreenOnAfterAutoLockIsTurnedOn());
		full.findViewById(R.id.tvbutton).performClick();
		next(SearchActivity.class);
		assertTrue(lib.isTCPConnectionAvailable());
		full.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		full.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		next(SearchActivity.class);
	}

	void swipeVolume(FullLayoutActivity full, int id) {
		// the areas take their slanted shape when drawn
		View screen = full.getWindow().getDecorView();
		screen.draw(new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888)));
		View area = full.findViewById(id);
		int[] at = new int[2];
		area.getLocationInWindow(at);
		float y = at[1] + area.getHeight() / 2f;
		drag(screen, at[0] + area.getWidth() * 0.6f, y, at[0] + area.getWidth() * 0.2f, y);
		assertEquals(Arrays.asList("1017", "1017", "1017"), keys(3));
	}
}
