/*
 * Covers the splash screen, the TV search, picking a TV, auto-connect to a saved TV and the demo,
 * with TvStandIn instances on loopback addresses answering the search. Each TV started through
 * tv() is recorded so tearDown can stop it after the communicator's searches and connections are
 * closed. Screens are built directly with Robolectric, and the screens they start are read from
 * the started-activity intents. Dialogs are read by title, and a visible progress bar is taken as
 * a search in progress.
 */
package com.smart.remote.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.ElneRix.R;
import com.smart.remote.AppTestSupport;
import com.smart.remote.views.TVListAdapter;
import com.welderia.supertvcommunicator.DemoTV;
import com.welderia.supertvcommunicator.MB100TV;
import com.welderia.supertvcommunicator.TV;
import com.welderia.supertvcommunicator.VSSuperTVCommunicator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import tvstandin.TvStandIn;
import tvstandin.TvStandIn.Model;

/** The start, the TV search, picking a TV, auto-connect and the demo; TVs are stand-ins on loopback. */
@RunWith(RobolectricTestRunner.class)
public class SplashSearchTest {

	/**
	 * A MAC address different from the one the MB90 TvStandIn reports; saved as the TV's address
	 * it keeps the search from connecting on its own, and it is the repeated address in the
	 * adapter check.
	 */
	private static final String OTHER_MAC = "02:00:7f:00:00:09";

	private final VSSuperTVCommunicator lib = VSSuperTVCommunicator.getInstance();
	private final List<TvStandIn> tvs = new ArrayList<>();
	private Context context;
	private SharedPreferences prefs;

	@Before
	public void setUp() {
		context = AppTestSupport.initOnWifi();
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
	}

	@After
	public void tearDown() {
		// The search and every connection of the shared communicator singleton are closed before
		// the TVs stop, so none carries into the next test.
		lib.stopDetectTvs(false);
		lib.closeTouchPadConnection();
		lib.endConnection();
		lib.doCleanup();
		tvs.forEach(TvStandIn::stop);
	}

	/**
	 * Recording each TV lets tearDown stop it even when an assertion fails first.
	 */
	private TvStandIn tv(Model model, String ip) throws Exception {
		TvStandIn tv = TvStandIn.start(model, ip);
		tvs.add(tv);
		return tv;
	}

	private static ListView list(SearchActivity search) {
		return search.findViewById(R.id.tvSearchList);
	}

	/** The rows as the list shows them: name and address. */
	private static List<String> rows(SearchActivity search) {
		List<String> rows = new ArrayList<>();
		ListView list = list(search);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Each row is built from the adapter without a recycled view, so it shows only its own
			// TV.
			View row = list.getAdapter().getView(i, null, list);
			rows.add(((TextView) row.findViewById(R.id.toptext)).getText() + " / "
					+ ((TextView) row.findViewById(R.id.bottomtext)).getText());
		}
		return rows;
	}

	private static boolean searching(SearchActivity search) {
		// The progress bar's visibility is how these tests tell that a search is running.
		return search.findViewById(R.id.pbDefault).getVisibility() == View.VISIBLE;
	}

	private static String title(AlertDialog dialog) {
		return dialog == null ? null : shadowOf(dialog).getTitle().toString();
	}

	/** The screen the activity opened, after waiting for it. */
	private static String opened(Activity activity) {
		// Peeks until a start is recorded and then consumes it, so a later call only sees newer
		// starts.
		AppTestSupport.await("a screen opened", () -> shadowOf(activity).peekNextStartedActivity() != null);
		return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
	}

	private static void click(View view) {
		view.performClick();
		AppTestSupport.await("idle", () -> true);
	}

	private static SearchActivity searchWithOneTv(Intent intent) {
		SearchActivity search = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
		AppTestSupport.await("the TV listed", () -> list(search).getAdapter().getCount() == 1);
		return search;
	}

	@Test
	public void splashOpensTheSearchAfterThreeSeconds() {
		long start = SystemClock.uptimeMillis();
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		assertEquals("Smart Remote",
				((TextView) ((ViewGroup) splash.findViewById(android.R.id.content)).getChildAt(0)).getText());
		assertEquals(SearchActivity.class.getName(), opened(splash));
		// At least 3000 ms of uptime must pass before the search is opened.
		assertTrue(SystemClock.uptimeMillis() - start >= 3000);
		assertTrue(splash.isFinishing());
	}

	@Test
	public void searchSaysWhenNoneFoundListsEachTvOnceAndRefreshes() throws Exception {
		// With Wi-Fi off, the search shows the connection dialog and does not start searching.
		AppTestSupport.setWifi(context, false);
		SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
		AppTestSupport.await("Wi-Fi dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("Connection problem", title(ShadowAlertDialog.getLatestAlertDialog()));
		assertFalse(searching(search));

		AppTestSupport.setWifi(context, true);
		ShadowAlertDialog.reset();
		click(search.findViewById(R.id.refreshButton));
		// The search ends by itself after about 10 s.
		long end = System.currentTimeMillis() + 16000;
		// Polls for up to 16 s of wall time, idling between short sleeps, until a dialog appears.
		while (ShadowAlertDialog.getLatestAlertDialog() == null && System.currentTimeMillis() < end) {
			AppTestSupport.await("idle", () -> true);
			Thread.sleep(100);
		}
		assertEquals("No TV found", title(ShadowAlertDialog.getLatestAlertDialog()));
		assertFalse(searching(search));

		TvStandIn mb90 = tv(Model.MB90, "127.0.0.2");
		tv(Model.MB100, "127.0.0.3");
		click(search.findViewById(R.id.refreshButton));
		AppTestSupport.await("two TVs", () -> list(search).getAdapter().getCount() == 2);
		// Clearing the MB90's commands makes its vr_query count start from zero, so a count of two
		// means a second probe followed the refresh.
		mb90.clearCommands();
		click(search.findViewById(R.id.refreshButton));
		// Every TV answers the next probe too; the search the refresh stopped says nothing more.
		AppTestSupport.await("the next probe",
				() -> mb90.commands().stream().filter(c -> c.contains("vr_query")).count() == 2);
		Thread.sleep(500);
		AppTestSupport.await("idle", () -> true);
		// Each TV is listed once although it answers several probes; the rows are sorted because
		// the order they arrive in varies.
		assertEquals(Arrays.asList("Stand-in MB100 / 127.0.0.3", "Stand-in MB90 Smart TV / 127.0.0.2"),
				rows(search).stream().sorted().toList());
		assertTrue(searching(search));

		// a TV that gives no MAC address leaves room for the others
		TVListAdapter adapter = new TVListAdapter(new ArrayList<>(), context);
		// One TV with no MAC address and two with the same one; a count of 2 means the repeat is
		// dropped and the one with none is kept.
		for (String mac : new String[] { null, OTHER_MAC, OTHER_MAC }) {
			TV found = new MB100TV("1");
			found.setMacAddress(mac);
			adapter.add(found);
		}
		assertEquals(2, adapter.getCount());
	}

	@Test
	public void pickingATvAsksToSaveItThenOpensTheRemote() throws Exception {
		// The saved address belongs to no listed TV, so picking must ask about saving instead of
		// connecting at once.
		prefs.edit().putString("tvAddress", OTHER_MAC).commit();
		tv(Model.MB90, "127.0.0.2");
		SearchActivity search = searchWithOneTv(null);
		TV tv = (TV) list(search).getAdapter().getItem(0);
		// Negative, then positive: both select the TV, stop the search and open the remote, but
		// only positive replaces the saved address with this TV's own.
		for (int button : new int[] { AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_POSITIVE }) {
			shadowOf(list(search)).performItemClick(0);
			AppTestSupport.await("idle", () -> true);
			assertTrue(tv.isSelected());
			assertFalse(searching(search));
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals("Connect to TV", title(dialog));
			// No screen opens until the dialog is answered.
			assertNull(shadowOf(search).getNextStartedActivity());
			click(dialog.getButton(button));
			assertEquals(button == AlertDialog.BUTTON_NEGATIVE ? OTHER_MAC : "02:00:7f:00:00:02",
					prefs.getString("tvAddress", null));
			assertEquals(tv, lib.getTV());
			assertEquals(FullLayoutActivity.class.getName(), opened(search));
		}
		// After the positive answer, the saved TV read back from the preferences is the picked
		// one.
		assertEquals("127.0.0.2", VSSuperTVCommunicator.getSavedTV(context).getIpAddress());
	}

	@Test
	public void savedTvOpensTheRemoteAtOnceUnlessAskedNotTo() throws Exception {
		// The MB90's own MAC address, saved beforehand, makes the search open the remote as soon
		// as that TV is found.
		prefs.edit().putString("tvAddress", "02:00:7f:00:00:02").commit();
		tv(Model.MB90, "127.0.0.2");
		SearchActivity search = searchWithOneTv(null);
		assertEquals(FullLayoutActivity.class.getName(), opened(search));
		assertEquals("127.0.0.2", lib.getTV().getIpAddress());
		assertFalse(searching(search));

		TvStandIn bare = new TvStandIn(Model.MB100, "127.0.0.3");
		bare.mac = null; // gives no MAC address
		tvs.add(bare.start());
		// With auto-connect false, the saved TV is listed but not opened, and the search keeps
		// running.
		SearchActivity again = Robolectric.buildActivity(SearchActivity.class,
				new Intent(context, SearchActivity.class).putExtra("auto-connect", false)).setup().get();
		AppTestSupport.await("both TVs listed", () -> list(again).getAdapter().getCount() == 2);
		assertNull(shadowOf(again).getNextStartedActivity());
		assertTrue(searching(again));
		// picking the one with no MAC address asks whether to save it
		shadowOf(list(again)).performItemClick(((TV) list(again).getAdapter().getItem(0)).getMacAddress() == null ? 0 : 1);
		assertEquals("Connect to TV", title(ShadowAlertDialog.getLatestAlertDialog()));
	}

	@Test
	public void demoSelectsADemoTvAndOpensTheRemote() {
		// The demo works with Wi-Fi off.
		AppTestSupport.setWifi(context, false);
		SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
		click(search.findViewById(R.id.demo));
		assertTrue(lib.getTV() instanceof DemoTV);
		assertEquals(FullLayoutActivity.class.getName(), opened(search));
	}
}
