/*
 * Shows the app's settings screen, choosing one of two preference XML files by package name and
 * putting the app version in the "version" summary. Outside the two "disabled" packages, the
 * motion-detection checkbox shows a gyroscope notice when turned on, and it is disabled on devices
 * without a gyroscope.
 */
package com.smart.remote.main;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.util.Log;

import com.ElneRix.R;

public class SmartSettings extends PreferenceActivity {
	/**
	 * Created again each time motion detection is switched on.
	 */
	private AlertDialog.Builder builder=null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if ("com.welderia.SmartRemote.disabled".equals(getApplicationContext()
				.getPackageName())
				|| "com.welderia.SmartRemote.disableden"
						.equals(getApplicationContext().getPackageName())) {
			addPreferencesFromResource(R.xml.smartsettings_disabled);
		} else {
			addPreferencesFromResource(R.xml.smartsettings);
		}

		// If the package lookup fails, versionName stays null and so does the version summary.
		String versionName = null;
		try {
			versionName = getPackageManager().getPackageInfo(getPackageName(),
					0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}
		Preference pref = findPreference("version");
		pref.setSummary(versionName);

		if (!"com.welderia.SmartRemote.disabled".equals(getApplicationContext()
				.getPackageName())
				&& !"com.welderia.SmartRemote.disableden"
						.equals(getApplicationContext().getPackageName())) {
			final SmartSettings settings = this;
			// This preference is looked up only outside the "disabled" packages, which use the
			// other XML file.
			Preference pp = findPreference("motiondetection_pref");
			pp.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
				@Override
				public boolean onPreferenceChange(Preference preference,
						Object newValue) {
					
					// The new value is compared in its string form, so the notice appears only
					// when the box is being turned on.
					if(newValue.toString().equals("true"))
					{
						builder = new AlertDialog.Builder(settings);
						builder
								.setTitle(R.string.gyroscope_alert_title)
								.setMessage(R.string.gyroscope_alert)

								.setPositiveButton(R.string.ok,
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {

												
											}
										}).show();
					}
					Log.d("MyApp", "Pref " + preference.getKey() + " changed to " + newValue.toString());
					
					// Returning true accepts the change, so it is saved.
					return true;

				}

			});
			checkSensorsOnDevice();

		}

	}

	public void checkSensorsOnDevice() {
		// Assumes the key is a CheckBoxPreference; the default value is false in both branches.
		CheckBoxPreference pref = (CheckBoxPreference) findPreference("motiondetection_pref");
		if (getPackageManager().hasSystemFeature(
				PackageManager.FEATURE_SENSOR_GYROSCOPE)) {
			// Gyro exists
			pref.setEnabled(true);
			pref.setDefaultValue(false);
			pref.setSelectable(true);
			Log.d("SearchActivity", " with GYRO");
		} else {
			// Without a gyroscope the box can't be changed, and its summary explains why.
			pref.setEnabled(false);
			pref.setSelectable(false);
			pref.setDefaultValue(false);

			pref.setSummary(getResources().getString(R.string.no_gyroscope));
			Log.d("SearchActivity", " with NOT GYRO");
		}
	}

}
