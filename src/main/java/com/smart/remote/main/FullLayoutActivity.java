/*
 * Builds the full remote-control screen. onCreate wires each button named in mapper.buttonList to
 * the shared click listener, and makes volume and arrow buttons repeat while they are held. It
 * also feeds touches on both pagers into the two gesture boxes. Holding a repeatable button starts
 * a Timer that sends the button's tag as a command at a fixed period until the touch is lifted or
 * cancelled. While a touch is inside either gesture box, both pagers are locked. The TV connection
 * is started last, after this activity is registered to listen to it.
 */
package com.smart.remote.main;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.preference.PreferenceManager;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import com.ElneRix.R;
import com.smart.remote.pagers.HorizontalPager;
import com.smart.remote.pagers.VerticalPager;
import com.smart.remote.views.VolumePanViewPlayer;
import com.smart.remote.views.VolumePanViewPvm;
import com.smart.remote.voice.VoiceRecognitionActivity;
import com.welderia.supertvcommunicator.BaseCommand;
import com.welderia.supertvcommunicator.RemoteCommand;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class FullLayoutActivity extends BaseActivity {

	// delay before snapping to the middle page
	public static final int ANIMATION_WAIT_TIME = 500;
	/**
	 * Gesture boxes whose detectors are driven from viewlistener; while either reports a touch
	 * inside itself, both pagers stay locked.
	 */
	private VolumePanViewPlayer swipeButtonPlayer;
	private VolumePanViewPvm swipeButtonPvm;
	private HorizontalPager horizontalPager;
	private VerticalPager pager;

	private Boolean isAutoLockOn;
	/**
	 * The repeating send for the button currently held; it is replaced on each long click and
	 * cancelled on release.
	 */
	private Task volumeButtonTask = new Task();
	/**
	 * Runs volumeButtonTask off the UI thread. A cancelled Timer cannot schedule again, so each
	 * long click creates a new one.
	 */
	private Timer volumeTaskTimer = new Timer();

	@Override
	protected void onResume() {
		super.onResume();
		Button fullayoutTabButton = (Button) findViewById(R.id.fulllout_button);
		fullayoutTabButton.setSelected(true);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// The preference is re-read on every resume, so a change made on another screen takes
		// effect when the user comes back.
		checkSystemPreference();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		// The layout id is assigned before super.onCreate runs; the lookups below expect this
		// layout's views.
		layoutResId = R.layout.fulllayoutview;
		super.onCreate(savedInstanceState);
		className = "fullayout";
		// start on the page in the middle
		CountDownTimer timer = new CountDownTimer(ANIMATION_WAIT_TIME, ANIMATION_WAIT_TIME) {
			public void onTick(long millisUntilFinished) {
			}

			public void onFinish() {
				pager.snapToPage(1);
			}
		};
		timer.start();

		View rootView = findViewById(R.id.rootView);
		ArrayList<String> buttonList = mapper.buttonList;
		// Tags with no matching view in this layout are skipped.
		for (String buttonTag : buttonList) {
			Button remoteButton = (Button) rootView.findViewWithTag(buttonTag);
			if (remoteButton != null) {
				remoteButton.setOnClickListener(buttonListener);
				// The favorite button gets the 3D image only when a TV is known and reports 3D as
				// active.
				if ((tvCommunicator.getTV() != null) && tvCommunicator.getTV().is3DActive()
						&& (remoteButton.getTag().toString().equalsIgnoreCase("BUTTON_FAV"))) {
					remoteButton.setBackgroundResource(R.drawable.full_misc_3d);
				}
				// Volume and arrow keys repeat while held; every other button sends once per
				// click.
				if (remoteButton.getTag().toString().equalsIgnoreCase("BUTTON_VOL_UP")
						|| remoteButton.getTag().toString().equalsIgnoreCase("BUTTON_VOL_DOWN")
						|| remoteButton.getTag().toString().equalsIgnoreCase("BUTTON_VOL_UP_2")
						|| remoteButton.getTag().toString().equalsIgnoreCase("BUTTON_VOL_DOWN_2")
						|| remoteButton.getTag().toString().equalsIgnoreCase("BUTTON_UP")
						|| remoteButton.getTag().toString().equalsIgnoreCase("BUTTON_LEFT")
						|| remoteButton.getTag().toString().equalsIgnoreCase("BUTTON_RIGHT")
						|| remoteButton.getTag().toString().equalsIgnoreCase("BUTTON_DOWN")) {
					remoteButton.setOnLongClickListener(longClickListener);
					remoteButton.setOnTouchListener(onTouchListener);
				}
			}
		}
		// The voice button opens voice recognition instead of sending a command.
		Button voiceButton = (Button) rootView.findViewWithTag("BUTTON_VOICE");
		if (voiceButton != null) {
			voiceButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					startActivity(new Intent(FullLayoutActivity.this, VoiceRecognitionActivity.class));
				}
			});
		}

		pager = (VerticalPager) findViewById(R.id.pager);
		// Both pagers share viewlistener, so the gesture boxes also see touches that land on the
		// pagers.
		pager.setOnTouchListener(viewlistener);
		horizontalPager = (HorizontalPager) findViewById(R.id.horizontal_pager);
		horizontalPager.setOnTouchListener(viewlistener);
		Button tvButton = (Button) findViewById(R.id.tvbutton);
		tvButton.setOnClickListener(tvButtonListener);

		swipeButtonPvm = (VolumePanViewPvm) findViewById(R.id.volumepanviewpvm);
		// Each box is its own gesture listener, and its detector is driven from viewlistener.
		swipeButtonPvm.detector = new GestureDetector(this,
				swipeButtonPvm);
		swipeButtonPlayer = (VolumePanViewPlayer) findViewById(R.id.volumepanviewplayer);
		swipeButtonPlayer.detector = new GestureDetector(this,
				swipeButtonPlayer);
		swipeButtonPvm = (VolumePanViewPvm) findViewById(R.id.volumepanviewpvm);
		swipeButtonPlayer = (VolumePanViewPlayer) findViewById(R.id.volumepanviewplayer);
		swipeButtonPvm.setOnTouchListener(swipeButtonPvm);
		swipeButtonPlayer.setOnTouchListener(swipeButtonPlayer);

		// The listener is registered before the connection starts, so callbacks from the start
		// reach this activity.
		tvCommunicator.addConnectionListener(this);
		tvCommunicator.startConnection();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The repeat timer ends with the screen, also the first one, made with it and never used.
		volumeTaskTimer.cancel();
	}

	@Override
	protected void checkSystemPreference() {
		super.checkSystemPreference();
		isAutoLockOn = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("autolock_pref", false);
		// With the default value false, the screen is kept on. Turning autolock on clears that
		// flag and allows the lock screen to come up while the screen is on.
		if (!isAutoLockOn) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,	WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		} else {
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON, WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON);
		}
	}

	// ************* Events
	private View.OnTouchListener onTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View view, MotionEvent motionEvent) {
			// Lifting or cancelling the touch stops any repeat started by a long press. Returning
			// false leaves the button's normal click and long-click handling in place.
			if (motionEvent.getAction() == MotionEvent.ACTION_UP || motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
				volumeButtonTask.cancel();
				volumeTaskTimer.cancel();
			}
			return false;
		}
	};
	private View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
		@Override
		public boolean onLongClick(View view) {
			// The repeat starts at once (delay 0) and then fires every repeartime ms on the timer
			// thread. For example, a volume key held for one second sends at 0, 150, … 900 ms,
			// which is seven commands. Other keys use the shared period, 600 or 150 ms depending
			// on the portal mode. Returning true consumes the long click, so no extra click
			// follows it.
			volumeButtonTask = new Task();
			volumeButtonTask.longPressedButtonTag = view.getTag().toString();
			int repeartime = LongClickRepeatPeriod.getInstance().getLongClickperiod();
			if (volumeButtonTask.longPressedButtonTag.contains("BUTTON_VOL")) {
				repeartime = 150;
			}
			volumeTaskTimer = new Timer();
			volumeTaskTimer.schedule(volumeButtonTask, 0, repeartime);
			return true;
		}
	};
	private View.OnClickListener tvButtonListener = new View.OnClickListener() {
		public void onClick(View v) {
			// The TV button simply acts as Back.
			onBackPressed();
		}
	};
	private View.OnTouchListener viewlistener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			/** forward the event to the volume and pan gesture detectors **/
			swipeButtonPlayer.detector.onTouchEvent(event);
			swipeButtonPvm.detector.onTouchEvent(event);

			/* lock the pagers while touching the volume and pan boxes */
			if ((swipeButtonPlayer.isTouchInThePlayerBox) || (swipeButtonPvm.isTouchInThePvmBox)) {
				pager.isScreenLocked = true;
				horizontalPager.isScreenLocked = true;
			}
			// Lifting the finger unlocks both pagers and lets both boxes finish their gesture.
			// Returning false passes the event on to the pager.
			if (event.getAction() == MotionEvent.ACTION_UP) {
				horizontalPager.isScreenLocked = false;
				pager.isScreenLocked = false;
				swipeButtonPlayer.touchActionUp();
				swipeButtonPvm.touchActionUp();
			}
			return false;
		}
	};

	/**
	 * Each time the timer fires, sends the held button's tag as a command. A task with no tag
	 * sends nothing, and failures are ignored, so the repeat keeps going.
	 */
	private class Task extends TimerTask {
		String longPressedButtonTag = null;

		public void run() {
			if (longPressedButtonTag != null) {
				new RemoteCommand(longPressedButtonTag) {
					@Override
					public void onFailure(BaseCommand.StatusCode statusCode) {
					}
				}.sendToTV();
			}
		}
	}

}
