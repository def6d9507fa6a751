/*
 * Opens the settings screen three times. The first time there is no gyroscope, and the motion
 * detection choice must be disabled with its summary. The second time a gyroscope is reported;
 * each of the four check boxes is tapped once and must be stored as the opposite of its starting
 * value, and only the motion detection choice may raise a warning dialog. The third screen must
 * show every choice as it was stored.
 */
package com.smart.remote.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceManager;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The settings screen. */
@RunWith(RobolectricTestRunner.class)
@SuppressWarnings("deprecation")
public class SmartSettingsTest {

	/** The choices with what the screen starts with. */
	private static final String[] KEYS = { "autoconnection_pref", "autolock_pref", "autovibration_pref",
			"motiondetection_pref" };
	/**
	 * DEFAULTS[i] is the value KEYS[i] starts with; it is also the fallback when reading the
	 * stored choice, so an unstored key fails the toggled check.
	 */
	private static final boolean[] DEFAULTS = { true, false, true, false };

	/**
	 * Populates the preference list, finds the row whose adapter item is the very same Preference
	 * object and clicks it; a key with no row throws.
	 */
	private static void tap(SmartSettings settings, String key) {
		ListView list = settings.getListView();
		shadowOf(list).populateItems();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (list.getAdapter().getItem(i) == settings.findPreference(key)) {
				shadowOf(list).performItemClick(i);
				return;
			}
		}
		throw new AssertionError("no " + key);
	}

	private static SmartSettings open() {
		return Robolectric.buildActivity(SmartSettings.class).setup().get();
	}

	@Test
	public void showsVersionKeepsChoicesAndWarnsOnMotionDetection() {
		CheckBoxPreference motion = (CheckBoxPreference) open().findPreference("motiondetection_pref");
		assertFalse(motion.isEnabled());
		assertEquals("This device has no gyroscope.", motion.getSummary());

		Context context = RuntimeEnvironment.getApplication();
		shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_SENSOR_GYROSCOPE, true);
		SmartSettings settings = open();
		assertEquals("3.3.0", settings.findPreference("version").getSummary());
		for (int i = 0; i < KEYS.length; i++) {
			// No dialog may exist before any tap, so none of the first three choices may warn; the
			// warning seen afterwards comes from the last tap.
			assertNull(ShadowAlertDialog.getLatestAlertDialog());
			tap(settings, KEYS[i]);
			assertEquals(!DEFAULTS[i],
					PreferenceManager.getDefaultSharedPreferences(context).getBoolean(KEYS[i], DEFAULTS[i]));
		}
		AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Motion detection", shadowOf(warning).getTitle());

		SmartSettings again = open();
		for (int i = 0; i < KEYS.length; i++) {
			// A new screen must read back each toggled value from the shared preferences.
			assertEquals(!DEFAULTS[i], ((CheckBoxPreference) again.findPreference(KEYS[i])).isChecked());
		}
	}
}
