/*
 * Lists the TVs that the shared VSSuperTVCommunicator singleton detects, lets the user pick one or
 * a demo TV, and launches the remote-control screen for it. The detection callbacks
 * onTvDetectionStarted, onTVFound and onTvDetectionStopped fill the list through myAdapter and
 * show or hide the progress bar. Detection is stopped before every launch and restarted in
 * onResume. The stored "tvAddress" preference drives auto-connection: a found TV whose MAC address
 * matches it is launched with no user input, unless auto-connection is off. Under the two
 * "disabled" package names, audio prompts replace the reachability dialogs and voice-oriented
 * activities replace FullLayoutActivity.
 */
package com.smart.remote.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.ElneRix.R;
import com.smart.remote.views.TVListAdapter;
import com.smart.remote.voice.VoiceRecognitionDisabledActivity;
import com.smart.remote.voice.VoiceRecognitionDisabledDemo;
import com.welderia.supertvcommunicator.DemoTV;
import com.welderia.supertvcommunicator.TV;
import com.welderia.supertvcommunicator.TVDetectionListener;
import com.welderia.supertvcommunicator.VSSuperTVCommunicator;

import java.util.ArrayList;

public class SearchActivity extends Activity implements TVDetectionListener {

	private VSSuperTVCommunicator communicator;
	ImageButton refresh, demo, smartSettings;
	private ListView tvListView;
	/**
	 * Handed to TVListAdapter when the adapter is built; onTvDetectionStopped reads its size to
	 * decide whether to show the no-TV dialog.
	 */
	private ArrayList<TV> tvList = new ArrayList<TV>();
	protected TV selectedTV;
	private TVListAdapter myAdapter;
	protected Intent intent;
	private AlertDialog.Builder builder;
	private ProgressBar progressBar;
	/**
	 * Only starting is initialised here; isAutoConnectionOn stays null until checkSystemPreference
	 * loads it in onResume, before detection starts and onTVFound unboxes it.
	 */
	Boolean isAutoConnectionOn, starting = false;
	/**
	 * The TV picked last. onTVFound uses it to re-mark the same TV by IP address, and onResume
	 * uses it to turn auto-connection off.
	 */
	protected TV previousTV = null;
	/**
	 * A single player reused for every audio prompt, stopped in onPause and released in onDestroy.
	 */
	private MediaPlayer mp;

	@Override
	protected void onDestroy() {
		// Tears down the touchpad link and detection, because the communicator is a singleton that
		// outlives this activity.
		VSSuperTVCommunicator.getInstance().closeTouchPadConnection();
		communicator.stopDetectTvs(false);
		if (mp != null) {
			mp.release();
		}
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();

		if (mp != null) {
			if (mp.isPlaying()) {
				mp.stop();
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Re-enables the demo button, which onTVFound disables when it auto-connects.
		demo.setEnabled(true);
		demo.setPressed(false);
		checkSystemPreference();
		// Coming back from the remote screen, its touchpad connection is closed before detection
		// starts again.
		VSSuperTVCommunicator.getInstance().closeTouchPadConnection();

		if (previousTV != null) {
			// After a TV has been chosen, auto-connection is switched off so that onTVFound cannot
			// relaunch straight back into it on return.
			isAutoConnectionOn = false;
			if ("com.welderia.SmartRemote.disabled".equals(getApplicationContext()
					.getPackageName())
					|| "com.welderia.SmartRemote.disableden"
							.equals(getApplicationContext().getPackageName())) {

				// A prompt that is already playing is left alone; otherwise the old player is
				// released before a new one is created and started.
				if (mp != null) {
					if (mp.isPlaying()) {
						Log.d("SearchActivity", "onresume: mp3 is not null");
					} else {
						mp.release();
						mp = MediaPlayer.create(getApplicationContext(),
								R.raw.disabled_selectwithtouch);
						mp.start();
					}
				} else {
					mp = MediaPlayer.create(getApplicationContext(),
							R.raw.disabled_selectwithtouch);
					mp.start();
				}

			}
		}
		// Restarts detection, because every path that leaves this screen stops it first.
		communicator.startDetectTVs();

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Keeps the screen on for as long as this activity is shown.
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		communicator = VSSuperTVCommunicator.getInstance();
		// The communicator is initialised and this listener is registered before onResume calls
		// startDetectTVs, so no detection callback is lost.
		communicator.init(this);
		communicator.setTVDetectionListener(this);
		

		// requestWindowFeature only works before setContentView, so this order must be kept.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.searchactivityview);

		progressBar = (ProgressBar) this.findViewById(R.id.pbDefault);
		// Built once and shown again by onTvDetectionStopped each time a finished search finds no
		// TV.
		builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.no_tv));
		builder.setMessage(getString(R.string.tvcommunicator_connectionerror_message))
				.setCancelable(false)
				.setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(final DialogInterface dialog,
							final int id) {
						dialog.cancel();
					}
				});

		tvListView = (ListView) findViewById(R.id.tvSearchList);
		tvListView.setOnItemClickListener(listViewClickListener);
		myAdapter = new TVListAdapter(tvList, this);
		tvListView.setAdapter(myAdapter);

		refresh = (ImageButton) findViewById(R.id.refreshButton);
		demo = (ImageButton) findViewById(R.id.demo);
		smartSettings = (ImageButton) findViewById(R.id.settinsbuttons);
		smartSettings.setOnClickListener(buttonListener);
		refresh.setOnClickListener(buttonListener);
		demo.setOnClickListener(buttonListener);
		ImageView view = (ImageView) findViewById(R.id.imageView2);
		view.setImageResource(R.drawable.tvsearch_logo);

		performBrandSpecificAdjustments();

		// If the network can't be reached, the "disabled" builds play a connection prompt and the
		// other builds show the Wi-Fi dialog; if it can, the "disabled" builds prompt the user to
		// select a TV.
		if (!VSSuperTVCommunicator.getInstance().checkReachability()) {
			if ("com.welderia.SmartRemote.disabled".equals(getApplicationContext()
					.getPackageName())
					|| "com.welderia.SmartRemote.disableden"
							.equals(getApplicationContext().getPackageName())) {
				if (mp != null) {
					if (mp.isPlaying()) {
						Log.d("SearchActivity", "oncreate: mp3 is not null");
					} else {
						mp = MediaPlayer.create(getApplicationContext(),
								R.raw.disabled_controlethernetconnection);
						mp.start();
					}
				} else {
					mp = MediaPlayer.create(getApplicationContext(),
							R.raw.disabled_controlethernetconnection);
					mp.start();
				}

			} else {
				showAlertDialog(R.string.message_wifiError, R.string.connectionProblem);
			}
		} else {
			if ("com.welderia.SmartRemote.disabled".equals(getApplicationContext()
					.getPackageName())
					|| "com.welderia.SmartRemote.disableden"
							.equals(getApplicationContext().getPackageName())) {
				if (mp != null) {
					if (mp.isPlaying()) {
						Log.d("SearchActivity", "oncreate: mp3 is not null");
					} else {
						mp = MediaPlayer.create(getApplicationContext(),
								R.raw.disabled_selectwithtouch);
						mp.start();
					}
				} else {
					mp = MediaPlayer.create(getApplicationContext(),
							R.raw.disabled_selectwithtouch);
					mp.start();
				}

			}
		}

	}

	public void checkSystemPreference() {

		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
		isAutoConnectionOn = pref.getBoolean("autoconnection_pref", true);
	}

	private AdapterView.OnItemClickListener listViewClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Clears every selection mark first, so only the tapped TV stays highlighted.
			for (TV tv : tvList) {
				tv.setSelected(false);
			}
			if (!VSSuperTVCommunicator.getInstance().checkReachability()) {
				if ("com.welderia.SmartRemote.disabled".equals(getApplicationContext()
						.getPackageName())
						|| "com.welderia.SmartRemote.disableden"
								.equals(getApplicationContext().getPackageName())) {

					if (mp != null) {
						if (mp.isPlaying()) {
							Log.d("SearchActivity", "oncreate: mp3 is not null");
						} else {
							mp.release();
							mp = MediaPlayer
									.create(getApplicationContext(),
											R.raw.disabled_controlethernetconnection);
							mp.start();
						}
					} else {
						mp = MediaPlayer.create(getApplicationContext(),
								R.raw.disabled_controlethernetconnection);
						mp.start();
					}

				} else {
					showAlertDialog(R.string.message_wifiError, R.string.connectionProblem);
				}
			} else {
				// selectedTV and previousTV both take the tapped item; previousTV lets onTVFound
				// re-mark it on later searches.
				selectedTV = myAdapter.getItem(position);
				selectedTV.setSelected(true);
				previousTV = myAdapter.getItem(position);
				myAdapter.notifyDataSetChanged();
				// Detection is stopped before launching, and onResume restarts it.
				communicator.stopDetectTvs(false);
				final Intent myIntent = new Intent();

				if ("com.welderia.SmartRemote.disabled".equals(getApplicationContext()
						.getPackageName())
						|| "com.welderia.SmartRemote.disableden"
								.equals(getApplicationContext().getPackageName())) {
					myIntent.setClass(SearchActivity.this,
							VoiceRecognitionDisabledActivity.class);
				} else {
					myIntent.setClass(SearchActivity.this, FullLayoutActivity.class);
				}

				final String macAddress = selectedTV.getMacAddress();
				final SharedPreferences myPref = PreferenceManager
						.getDefaultSharedPreferences(SearchActivity.this);
				isAutoConnectionOn = myPref.getBoolean("autoconnection_pref", true);

				// The user is asked whether to remember this TV only when auto-connection is on
				// and the tapped MAC address differs, ignoring case, from the stored one. Because
				// the default "bos" is used when nothing is stored, a first pick differs unless
				// its MAC address equals that default.
				if (communicator.checkReachability() && isAutoConnectionOn
						&& !myPref.getString("tvAddress", "bos").equalsIgnoreCase(macAddress)) {
					Log.d("searchactivity",
							"registered address" + myPref.getString("tvAddress", "bos"));
					AlertDialog alertDialog = new AlertDialog.Builder(SearchActivity.this)
							.create();
					alertDialog.setTitle(R.string.connect_to_tv);
					alertDialog.setMessage(getString(R.string.alert_same_tv));

					// "Yes" stores the MAC address and saves the TV before launching; "No"
					// launches without changing the stored address.
					alertDialog.setButton(getString(R.string.yes),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									SharedPreferences.Editor edit = myPref.edit();
									edit.putString("tvAddress", macAddress);
									edit.commit();
									selectedTV.saveTV(SearchActivity.this);
									communicator.setTV(selectedTV);
									startActivityForResult(myIntent, 0);
								}
							});
					alertDialog.setButton2(getString(R.string.no),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {

									communicator.setTV(selectedTV);
									startActivityForResult(myIntent, 0);
								}
							});
					alertDialog.show();
				} else {
					// With no prompt needed, the TV is saved and set, and the screen launches only
					// if the network is still reachable.
					selectedTV.saveTV(SearchActivity.this);
					communicator.setTV(selectedTV);
					if (communicator.checkReachability()) {
						startActivityForResult(myIntent, 0);
					}
				}
			}
		}
	};
	private View.OnClickListener buttonListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Any view other than these three buttons is ignored.
			if (v == demo) {
				// The demo path skips network checks; DemoTV stands in as the selected TV.
				communicator.stopDetectTvs(false);
				selectedTV = new DemoTV();
				communicator.setTV(selectedTV);
				Intent myIntent = new Intent();
				if ("com.welderia.SmartRemote.disabled".equals(getApplicationContext()
						.getPackageName())
						|| "com.welderia.SmartRemote.disableden".equals(getApplicationContext()
								.getPackageName())) {
					myIntent.setClass(SearchActivity.this,
							VoiceRecognitionDisabledDemo.class);
				} else {
					myIntent.setClass(SearchActivity.this, FullLayoutActivity.class);
				}

				startIntentActivity(myIntent);
			}

			else if (v == refresh) {
				// Auto-connection is cleared so the restarted search doesn't launch into the
				// stored TV.
				isAutoConnectionOn = false;
				communicator.stopDetectTvs(false);
				communicator.startDetectTVs();
				if (!VSSuperTVCommunicator.getInstance().checkReachability()) {
					if ("com.welderia.SmartRemote.disabled".equals(getApplicationContext()
							.getPackageName())
							|| "com.welderia.SmartRemote.disableden"
									.equals(getApplicationContext().getPackageName())) {

						if (mp != null) {
							if (mp.isPlaying()) {
								Log.d("SearchActivity", "oncreate: mp3 is not null");
							} else {
								mp.release();
								mp = MediaPlayer.create(getApplicationContext(),
										R.raw.disabled_controlethernetconnection);
								mp.start();
							}
						} else {
							mp = MediaPlayer.create(getApplicationContext(),
									R.raw.disabled_controlethernetconnection);
							mp.start();
						}

					} else {
						showAlertDialog(R.string.message_wifiError,
								R.string.connectionProblem);
					}
				}
			}
			else if(v==smartSettings) {
				Intent intent1;
				// An exception while starting the settings screen is printed and otherwise
				// ignored.
				try{
				intent1 = new Intent();
				intent1.setClass(SearchActivity.this,
						SmartSettings.class);
				startActivity(intent1);
				}
				catch(Exception e){
					e.printStackTrace();
				}

			}
		}
	};

	/**
	 * The starting flag is true only while startActivity runs, then it is reset.
	 */
	public void startIntentActivity(Intent intent) {
		if (!starting) {
			starting = true;
			startActivity(intent);
			starting = false;
		}
	}

	/**
	 * Takes the message first and the title second. It posts to the UI thread so that callers on
	 * any thread can use it; the negative button opens the system Wi-Fi settings.
	 */
	private void showAlertDialog(final int message, final int title) {
		this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				new AlertDialog.Builder(SearchActivity.this)
						.setMessage(message)
						.setCancelable(false)
						.setTitle(title)
						.setPositiveButton(R.string.ok,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
									}
								})
						.setNegativeButton(R.string.openWifi,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										SearchActivity.this
												.startActivity(new Intent(
														android.provider.Settings.ACTION_WIFI_SETTINGS));
									}
								}).show();
			}
		});
	}

	@Override
	public void onTvDetectionStopped(boolean end) {
		// A stopped search always hides the spinner.
		progressBar.setVisibility(View.INVISIBLE);
		// The no-TV dialog appears only when the search ran to its end (end is true) with an empty
		// list; isFinishing keeps a dialog off a window that is being torn down.
		if (end && tvList.size() == 0 && !isFinishing()) {
			builder.show();
		}
	}

	@Override
	public void onTvDetectionStarted() {
		// The old list is cleared and the spinner shown only if the network is reachable, so an
		// unreachable start keeps the previous results.
		if (communicator.checkReachability()) {
			myAdapter.clearItemList();
			progressBar.setVisibility(View.VISIBLE);
		}
	}

	private void performBrandSpecificAdjustments() {
		// Applies only when the package name contains the checked substring.
		if (getApplicationContext().getPackageName().contains("medion")) {
			View viewToFix = findViewById(R.id.textView2);
			int dps = 30;
			float scale = getResources().getDisplayMetrics().density;
			// Converts 30 dp to pixels, rounding half up. For example, a density of 2.0 gives
			// 30*2.0+0.5 = 60.5, which truncates to 60; a density of 1.5 gives 45.5, which becomes
			// 45. Only the left and right padding change.
			int pixels = (int) (dps * scale + 0.5f);
			viewToFix.setPadding(pixels, viewToFix.getPaddingTop(), pixels,
					viewToFix.getPaddingBottom());
		}
	}

	@Override
	public int onTVFound(TV tv) {

		// A TV found again at the previous pick's IP address, ignoring case, is shown as selected.
		if (previousTV != null) {
			if (previousTV.getIpAddress().equalsIgnoreCase(tv.getIpAddress())) {
				tv.setSelected(true);
			}
		}
		
		myAdapter.add(tv);
		myAdapter.notifyDataSetChanged();
		
		SharedPreferences myPref = PreferenceManager.getDefaultSharedPreferences(this);
		if (isAutoConnectionOn) {

			// Auto-connects only on an exact, case-sensitive match with the stored MAC address,
			// and only when the starting intent carries no "auto-connect" extra.
			if (myPref.getString("tvAddress", "bos").equals(tv.getMacAddress())
					&& !getIntent().hasExtra("auto-connect")) {
				// The demo button stays disabled until onResume, so the demo can't be launched
				// alongside this one.
				demo.setEnabled(false);
				previousTV = tv;
				previousTV.setSelected(true);
				myAdapter.notifyDataSetChanged();
				communicator.stopDetectTvs(false);
				tv.saveTV(SearchActivity.this);
				Intent myIntent = new Intent();

				if ("com.welderia.SmartRemote.disabled".equals(getApplicationContext()
						.getPackageName())
						|| "com.welderia.SmartRemote.disableden"
								.equals(getApplicationContext().getPackageName())) {
					myIntent.setClass(SearchActivity.this,
							VoiceRecognitionDisabledActivity.class);
				} else {
					myIntent.setClass(SearchActivity.this, FullLayoutActivity.class);
				}

				communicator.setTV(tv);
				startIntentActivity(myIntent);
			}
		}
		// Always returns 0.
		return 0;
	}
}
