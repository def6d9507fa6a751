package com.smart.remote.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;

import com.ElneRix.R;
import com.smart.remote.AppTestSupport;
import com.welderia.supertvcommunicator.VSSuperTVCommunicator;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import tvstandin.TvStandIn;

/** The tabs and the TV's events on them. */
public class BaseActivityTabsTest extends RemoteTestBase {

	@Test
	public void tabsSwitchAndTheTvOpensTheKeyboardTab() throws Exception {
		FullLayoutActivity full = openRemote(new TvStandIn(TvStandIn.Model.MB90, "127.0.0.2"));
		full.findViewById(R.id.gesture_button).performClick();
		next(GestureActivity.class).findViewById(R.id.keyboard_button).performClick();
		KeyboardActivity keyboard = next(KeyboardActivity.class);
		keyboard.findViewById(R.id.fulllout_button).performClick();
		assertTrue(keyboard.isFinishing());
		assertEquals(full, next(FullLayoutActivity.class));
		// each screen listens once, the closed keyboard tab no more
		for (String name : new String[] { "statusListenerList", "connectionListenerList" }) {
			Field field = VSSuperTVCommunicator.class.getDeclaredField(name);
			field.setAccessible(true);
			List<?> listeners = (List<?>) field.get(null);
			assertEquals(1, Collections.frequency(listeners, full));
			assertFalse(listeners.contains(keyboard));
		}

		tv.keyboard(1);
		AppTestSupport.await("the keyboard tab", () -> shadowOf(app).peekNextStartedActivity() != null);
		next(KeyboardActivity.class);
	}

	/** The TV refuses the connection as the remote opens: the alert's OK goes back to the search. */
	@Test
	public void connectionProblemAlertReturnsToSearch() throws Exception {
		connectionAlert();
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.tvcommunicator_connectionerror_title), shadowOf(alert).getTitle());
		alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		next(SearchActivity.class);
	}

	@Test
	public void wifiBackReconnectsAPausedScreen() throws Exception {
		connectionAlert();
		tv.start();
		shown.pause();
		lib.endConnection();
		wifi(false);
		wifi(true);
		// the progress shows until the connection is back
		Dialog progress = ShadowDialog.getLatestDialog();
		assertFalse(progress instanceof AlertDialog);
		AppTestSupport.await("reconnected", () -> !lib.isTCPConnectionAvailable() && !progress.isShowing());
		// the alert went with the problem: a later one shows it again
		shown.resume();
		tv.stop();
		lib.endConnection();
		ShadowAlertDialog.reset();
		lib.reconnectToTV();
		AppTestSupport.await("the alert", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
	}

	/** The alert shows for a TV that went away, Wi-Fi comes back: "Yes" reconnects and keys reach the TV again. */
	@Test
	public void wifiBackOffersTheTvToReconnect() throws Exception {
		BaseActivity full = promptAfterTheConnectionAlert();
		tv.start();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppTestSupport.await("reconnected", () -> !lib.isTCPConnectionAvailable());
		full.getWindow().getDecorView().findViewWithTag("BUTTON_VOL_DOWN").performClick();
		assertEquals(Arrays.asList("1017"), keys(1));
	}

	@Test
	public void noToTheReconnectPromptReturnsToSearch() throws Exception {
		promptAfterTheConnectionAlert();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		next(SearchActivity.class);
	}

	BaseActivity promptAfterTheConnectionAlert() throws Exception {
		BaseActivity full = connectionAlert();
		wifi(false);
		wifi(true);
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.tvcommunicator_reconnection_available_title), shadowOf(prompt).getTitle());
		assertTrue(prompt.isShowing());
		return full;
	}

	BaseActivity connectionAlert() throws Exception {
		tv = new TvStandIn(TvStandIn.Model.MB90, "127.0.0.2").start();
		pick(search());
		tv.stop();
		BaseActivity full = next(FullLayoutActivity.class);
		AppTestSupport.await("the alert", () -> ShadowAlertDialog.getLatestAlertDialog().isShowing());
		return full;
	}
}
