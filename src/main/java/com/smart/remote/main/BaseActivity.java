/*
 * Base screen for the remote-control tabs. Subclasses set layoutResId, and onCreate inflates it,
 * wires the three tab buttons and opens the search screen when no TV is selected. Each instance
 * listens to the communicator singleton from resume until destroy, and reacts to TV events by
 * showing connection dialogs, switching to the keyboard or gesture tab, or returning to search.
 * Static fields shared by all tabs track the last paused non-keyboard tab, the resumed tab and
 * whether the TV browser is open. A connectivity receiver watches Wi-Fi and starts or offers a
 * reconnection when it comes back after being lost.
 */
package com.smart.remote.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.ElneRix.R;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.welderia.supertvcommunicator.BaseCommand;
import com.welderia.supertvcommunicator.ConnectionListener;
import com.welderia.supertvcommunicator.Mapper;
import com.welderia.supertvcommunicator.RemoteCommand;
import com.welderia.supertvcommunicator.StatusListener;
import com.welderia.supertvcommunicator.TV;
import com.welderia.supertvcommunicator.VSSuperTVCommunicator;

public class BaseActivity extends Activity implements ConnectionListener, StatusListener{
	
	/**
	 * Portal modes handed to longClickRepeatPeriod by onOpenBrowserStateChanged: 1 when the TV
	 * browser opens, 0 when it closes.
	 */
	final int OPEN_BROWSER_OPENNED = 1;
	final int OPEN_BROWSER_CLOSED = 0;

	protected Mapper mapper =  Mapper.getInstance();
	protected VSSuperTVCommunicator tvCommunicator = VSSuperTVCommunicator.getInstance();
	protected String className = "";
	/**
	 * True while the connection-problem alert is up; the Wi-Fi receiver offers the reconnection
	 * prompt only while it is true.
	 */
	private boolean isAlertDialogShown = false;
	
	/**
	 * Shared by all tabs: the last non-keyboard tab to pause, or the first tab created when none
	 * was set; getCurrentTab returns it and keyboard-status events run on it.
	 */
	protected static BaseActivity prevActivity = null;
	protected static BaseActivity forcedPrevActivity = null;
	
	protected static boolean isOpenBrowserOpened = false;
	protected static BaseActivity currentActivity;
	LongClickRepeatPeriod longClickRepeatPeriod = LongClickRepeatPeriod.getInstance();

	/**
	 * Last Wi-Fi state seen by the receiver; it starts true, so only a change from not connected
	 * to connected counts as Wi-Fi coming back.
	 */
	private boolean isWifiEnabled = true;	
	/**
	 * True between onPause and onResume; when Wi-Fi returns, a paused tab reconnects at once
	 * instead of asking.
	 */
	private boolean activityPaused;
	public static BaseActivity getCurrentTab(){
		return prevActivity;
	}

	public void forceKeyboardTab() {
		// On the keyboard tab, getCurrentTab() is cast to KeyboardActivity and told to handle the
		// status; on other tabs the keyboard tab is brought to the front without animation.
		if(className.equalsIgnoreCase("keyboardlayout")){
			KeyboardActivity activity = (KeyboardActivity) getCurrentTab();
			activity.handleKeyboardStatus();
		}else{
			Intent intent = new Intent(getApplicationContext(),
					KeyboardActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
					| Intent.FLAG_ACTIVITY_NO_ANIMATION);
			startActivity(intent);
		}
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
        overridePendingTransition(0,0);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		System.out.println("WIFI ENABLED :: "+isWifiEnabled);
		System.out.println(getClass().getSimpleName() + " onResume");
		// Listeners are added on every resume, once each (an earlier entry is removed first), and
		// removed in onDestroy.
		tvCommunicator.removeStatusListener(this);
		tvCommunicator.addStatusListener(this);
		tvCommunicator.removeConnectionListener(this);
		tvCommunicator.addConnectionListener(this);
		
		VSSuperTVCommunicator.getInstance().init(this);

	    activityPaused = false;
	    
	    System.out.println("ACTIVITY RESUME");
	    
	    currentActivity = this;
	    System.out.println("ONRESUME"+ currentActivity.getClass().getName());
	}

	@Override
	protected void onPause() {
		super.onPause();
		
		// The keyboard tab is never stored as prevActivity, so keyboard events fall back to the
		// last other tab.
		if (!getClass().getName().contains("KeyboardActivity")) {
			prevActivity = this;
		}
		
	    activityPaused = true;
	    System.out.println("BASE ACTIVITY PAUSE");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		tvCommunicator.removeStatusListener(this);
		tvCommunicator.removeConnectionListener(this);
		if (isRegistered) {
			unregisterReceiver(wifiConnectionReceiver);
			isRegistered = false;
		}
	}

	/**
	 * Layout to inflate; it must hold a valid layout id by the time onCreate runs, since it goes
	 * straight to setContentView.
	 */
	protected int layoutResId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(layoutResId);
		System.out.println(getClass().getSimpleName() + " onCreate");
		Integer resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
		System.out.println("Google Play Services resultCode = " + resultCode);
		if (resultCode == ConnectionResult.SUCCESS) {
			System.out.println("Google Play Services connected");
		}
		
		registerReceiver(wifiConnectionReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
		isRegistered = true;
		
		// With no TV selected, the search screen is started with CLEAR_TOP and SINGLE_TOP, but
		// this tab still finishes its setup below.
		if (tvCommunicator.getTV() == null) {
			// Ask for search activity
			System.out.println("selected tv is null!");
			Intent searchIntent = new Intent(getApplicationContext(),SearchActivity.class);
			searchIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP| Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(searchIntent);
		}
		
		
		// The first tab created becomes prevActivity, so keyboard events have a tab to run on
		// before any pause.
		if(prevActivity == null)
			prevActivity = this;
		
		
		Button fullLayoutButton = (Button)findViewById(R.id.fulllout_button);
		fullLayoutButton.setOnClickListener(tabClickListener);
		Button gestureLayoutButton = (Button)findViewById(R.id.gesture_button);
		gestureLayoutButton.setOnClickListener(tabClickListener);
		Button keyboardLayoutButton = (Button)findViewById(R.id.keyboard_button);
		keyboardLayoutButton.setOnClickListener(tabClickListener);
		
	}

	protected void openVirtualKeyboard(){
		
	}
	
	protected android.view.View.OnClickListener buttonListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// The tag must be a String naming the command; BUTTON_EXIT_2 is sent as BUTTON_EXIT,
			// and any other tag goes unchanged.
			String buttonTag = (String) view.getTag();
			
			new RemoteCommand(getAdjustedKeyCode(buttonTag)) {
				@Override
				public void onFailure(BaseCommand.StatusCode code) {
				}
			}.sendToTV();
		}
	};
	
	protected void checkSystemPreference() {
	
	}

	protected android.view.View.OnClickListener tabClickListener = new View.OnClickListener() {	
		@Override
		public void onClick(View view) {
			// Tags are compared with className ignoring case: another tab first gets
			// checkKeyboardStatus, then is brought to the front, and tapping the keyboard button
			// on the keyboard tab opens the virtual keyboard.
			if (!view.getTag().toString().equalsIgnoreCase(className)) {
				checkKeyboardStatus(view.getTag().toString());
				if (view.getTag().toString().equalsIgnoreCase("fullayout")) {
					Intent intent = new Intent(getApplicationContext(), FullLayoutActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT| Intent.FLAG_ACTIVITY_NO_ANIMATION);
					startActivity(intent);
				} else if (view.getTag().toString().equalsIgnoreCase("gesturelayout")) {
					Intent intent = new Intent(getApplicationContext(), GestureActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT| Intent.FLAG_ACTIVITY_NO_ANIMATION);
					startActivity(intent);
				} else if (view.getTag().toString().equalsIgnoreCase("keyboardlayout")) {
					Intent intent = new Intent(getApplicationContext(), KeyboardActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT| Intent.FLAG_ACTIVITY_NO_ANIMATION);					
					startActivity(intent);
				}
				if(className.equalsIgnoreCase("keyboardlayout")){
					overridePendingTransition(0,0);
					finish();
				}
			}else if(view.getTag().toString().equalsIgnoreCase("keyboardlayout")){
				openVirtualKeyboard();
			}
		}
	};
	public void checkKeyboardStatus(String classNameString) {
		System.out.println("checkKeyboardStatus in base..");
	}


	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Volume keys go to the TV as remote commands and are reported as handled, so the phone
		// does not process them; other keys get the default handling.
		boolean handled = true;

		if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
			new RemoteCommand("BUTTON_VOL_UP") {
				@Override
				public void onFailure(BaseCommand.StatusCode code) {
				}
			}.sendToTV();
		} else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
			new RemoteCommand("BUTTON_VOL_DOWN") {
				@Override
				public void onFailure(BaseCommand.StatusCode code) {
				}
			}.sendToTV();
		} else {
			handled = super.onKeyDown(keyCode, event);
		}

		return handled;
	}

	@Override
	public void onBackPressed() {
		// Tears down the touchpad and TV connections, then returns to search with auto-connect
		// off; super is not called, so the screen change comes from the search intent.
		VSSuperTVCommunicator.getInstance().closeTouchPadConnection();
		VSSuperTVCommunicator.getInstance().endConnection();
		VSSuperTVCommunicator.getInstance().doCleanup();
		
		Intent intent = new Intent(getApplicationContext(),SearchActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("auto-connect", false);
		System.out.println("Set autoconnect false");
		
		startActivity(intent);

		GestureActivity.isOpenBrowser = false;
	}

	@Override
	protected void onStop() {
		super.onStop();
		System.out.println("on stop");

	}
	
	private AlertDialog connectionProblemAlertDialog;

	/**
	 * Builds the alert on the UI thread unless the activity is finishing; OK closes it, clears
	 * isAlertDialogShown and, when type is 0, also disconnects through onBackPressed.
	 */
	private void showAlertDialog(final int title, final int message, final int type) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (!isFinishing()) {
				
					AlertDialog.Builder builder = new AlertDialog.Builder(BaseActivity.this)
					.setTitle(title).setMessage(message).setCancelable(false)
			
					.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,	int whichButton) {
							dialog.cancel();
							if (type == 0)
								onBackPressed();

							isAlertDialogShown = false;
						}
					});
					connectionProblemAlertDialog = builder.show();
				}
			}
		});
	}

	private Dialog reconnectProgressDialog;

	public void showReconnectProgressDialog() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// A new dialog is built only when none is showing, so repeated calls show at most
				// one.
				if (reconnectProgressDialog == null || !reconnectProgressDialog.isShowing()) {
					reconnectProgressDialog = new Dialog(BaseActivity.this);
					reconnectProgressDialog.setCancelable(false);
					reconnectProgressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					reconnectProgressDialog.setContentView(R.layout.progress_dialog_full_screen);
					reconnectProgressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

					if (!isFinishing()) {
						reconnectProgressDialog.show();
					}
				}
			}
		});
	}

	public void hideReconnectProgressDialog() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Can be called off the UI thread; nothing happens if no dialog was ever made.
				if (reconnectProgressDialog != null) {
					reconnectProgressDialog.dismiss();
				}
			}
		});
	}

	
	private AlertDialog reconnectAlertDialog;

	/**
	 * Returns early on a null context; ctx is cast to Activity. Yes shows the progress dialog and
	 * reconnects, and No disconnects through onBackPressed.
	 */
	@SuppressLint("NewApi")
	public void showAlertDialogReconnection(final Context ctx) {
		if (ctx == null) {
			System.out.println("Context is null. Alert not shown.");
			return;
		}

		// The reconnection prompt appears for a real TV; in demo mode this does nothing.
		if (!VSSuperTVCommunicator.getInstance().getTV().isInDemoMode()) {
			((Activity) ctx).runOnUiThread(new Runnable() {

				@Override
				public void run() {
					if (!isFinishing()) {
						if (connectionProblemAlertDialog != null) {
							connectionProblemAlertDialog.dismiss();
						}
						// The problem alert is replaced by this prompt, so its flag is cleared and
						// a later problem can show an alert again.
						isAlertDialogShown = false;
						reconnectAlertDialog = new AlertDialog.Builder(ctx)
								.setTitle(R.string.tvcommunicator_reconnection_available_title)// Title
								.setMessage(R.string.tvcommunicator_reconnection_message)// Message
								.setPositiveButton(ctx.getResources().getString(R.string.yes),
										new DialogInterface.OnClickListener() {										
											@Override
											public void onClick(DialogInterface arg0, int arg1) {
												showReconnectProgressDialog();
												VSSuperTVCommunicator.getInstance().reconnectToTV();
											}
										})
								.setNegativeButton(ctx.getResources().getString(R.string.no), 
										new DialogInterface.OnClickListener() {										
											@Override
											public void onClick(DialogInterface dialog, int which) {
												onBackPressed();		
											}
										}).create();

						reconnectAlertDialog.show();
					}
				}
			});
		}
	}
	
	private boolean isRegistered = false;
	private BroadcastReceiver wifiConnectionReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			// When Wi-Fi comes back, a paused tab reconnects at once unless in demo mode, and a
			// visible tab shows the prompt only if the problem alert is up; any other network
			// state marks Wi-Fi as lost.
			NetworkInfo currentNetworkInfo = (NetworkInfo) intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);

			if (currentNetworkInfo.isConnected() && currentNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
				
				// Example: Wi-Fi drops, the problem alert appears, then Wi-Fi returns while the
				// tab is visible; isWifiEnabled is false and isAlertDialogShown true, so the
				// prompt replaces the alert.
				if (!isWifiEnabled) { 
					if (activityPaused == true) {
							if (!VSSuperTVCommunicator.getInstance().getTV().isInDemoMode()) { 
								showReconnectProgressDialog();
								VSSuperTVCommunicator.getInstance().reconnectToTV();
							}
					} else {
						if(isAlertDialogShown)
							showAlertDialogReconnection(BaseActivity.this);
					}
				}
				isWifiEnabled = true;
			} else {
				isWifiEnabled = false;
			}
		}
	};
	
	private String getAdjustedKeyCode(String defaultTag) {
		return (defaultTag.equalsIgnoreCase("BUTTON_EXIT_2")) ? "BUTTON_EXIT" : defaultTag;
	}
	
	
	@Override
	public void onOpenBrowserStateChanged(boolean state) {
		System.out.println("onOpenBrowserStateChanged " + state );
		System.out.println("isOpenBrowserOpened = " + isOpenBrowserOpened);
		// Opening sets portal mode 1, records the browser as open and starts a touchpad
		// connection; closing sets mode 0 and clears both the browser flag and the gesture flag.
		if (state) {//opened
			System.out.println("openBrowserStatusHandle Passed checks");
			longClickRepeatPeriod.setPortalMode(OPEN_BROWSER_OPENNED);
			isOpenBrowserOpened = true;
			
			VSSuperTVCommunicator.getInstance().createTouchpadConnection();//to listen to touchpad commands
		}else{//closed
			longClickRepeatPeriod.setPortalMode(OPEN_BROWSER_CLOSED);
			isOpenBrowserOpened = false;
			GestureActivity.isOpenBrowser = false;
		}

	}
	
	@Override
	public void onKeyboardStatusReceived(TV.KeyboardState keyboardState) {
		// Any state other than CLOSED switches to the keyboard tab on prevActivity's UI thread, so
		// prevActivity must already be set.
		if (keyboardState != TV.KeyboardState.CLOSED) {
			prevActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					prevActivity.forceKeyboardTab();
				}
			});
		}
	}

	@Override
	public void onTVShutDown() {
		onBackPressed();
	}
	
	@Override
	public void onPortalStateChanged(boolean isPortalOpen) {

	}
	
	@Override
	public void onTouchpadConnectionEstablished() {
		
		// The gesture tab is started only if not already started for the browser, not current, and
		// the browser is open; setting the flag first stops repeat launches.
		if (!GestureActivity.isOpenBrowser) {
			
			if (!currentActivity.getClass().getName().contains("GestureActivity")) {
				
				if (isOpenBrowserOpened) {
					System.out.println("start Gesture activity ");
					GestureActivity.isOpenBrowser = true;
					Intent intent = new Intent(this,GestureActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT| Intent.FLAG_ACTIVITY_NO_ANIMATION);
					intent.putExtra("isComingForBrowser", true);

					startActivity(intent);
					
					forcedPrevActivity = prevActivity;
				}
			}				
		} 	
	}
	
	@Override
	public void onConnectionEstablished() {
		// The progress dialog is dismissed directly and again on the UI thread; the alert flag is
		// cleared only if the problem alert was showing.
		if (reconnectProgressDialog != null) {
			if (reconnectProgressDialog.isShowing() && !isFinishing()) {
				reconnectProgressDialog.dismiss();
			}
		}
		hideReconnectProgressDialog();

		if (connectionProblemAlertDialog != null && connectionProblemAlertDialog.isShowing()) {
			connectionProblemAlertDialog.dismiss();
			isAlertDialogShown = false;
		}
		
		if (reconnectAlertDialog != null && reconnectAlertDialog.isShowing()) {
			reconnectAlertDialog.dismiss();
		}
	}
	
	@Override
	public void onConnectionProblemOccured(final int problemType) {
		// The flag keeps repeated problems from stacking alerts; it is cleared by OK, by the
		// reconnection prompt or when the connection is back.
		if (!isAlertDialogShown) {

			if (reconnectAlertDialog != null && reconnectAlertDialog.isShowing()) {
				reconnectAlertDialog.dismiss();
			}

			if (reconnectProgressDialog != null && reconnectProgressDialog.isShowing()) {
				reconnectProgressDialog.dismiss();
			}

			isAlertDialogShown = true;
			// problemType becomes the dialog type, so a problem of type 0 takes the user back to
			// search when OK is pressed.
			showAlertDialog(R.string.tvcommunicator_connectionerror_title,R.string.tvcommunicator_connectionerror_message,problemType);
		}
	}
		
	/**
	 * These callbacks are not acted on here.
	 */
	@Override
	public void onFollowMeTVStopped() {

	}
	
	@Override
	public void onRecordingListChanged() {
	}

	@Override
	public void onReminderListChanged() {

	}

	@Override
	public void onChannelListChanged() {

	}

}
