/*
 * Turns touch gestures, and optionally quick turns of the device, into remote-control actions on a
 * TV. Touches on three overlay views go to a GestureDetector and a ScaleGestureDetector. Their
 * callbacks call swipe, tap, long-press and pinch methods on gestureHandler, which setCurrentPage
 * picks from the vertical pager's current page. A swipe held past a second starts two nested
 * timers that repeat it from a background thread, so isSwipeStarted, isScaling and the long-swipe
 * direction are shared between the UI thread and timer threads. Rotation-vector samples build
 * per-axis histories, and a fast enough turn fires a swipe. Touchpad mode swaps in the mouse
 * handler, which receives raw touch events instead.
 */
package com.smart.remote.main;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.gesture.GestureOverlayView;
import android.graphics.drawable.AnimationDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.ScaleGestureDetector;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ElneRix.R;
import com.smart.remote.gesture.GestureBaseHandler;
import com.smart.remote.gesture.MouseHandler;
import com.smart.remote.gesture.NavigationHandler;
import com.smart.remote.gesture.PVMHandler;
import com.smart.remote.gesture.PlayerHandler;
import com.smart.remote.pagers.VerticalPager;
import com.smart.remote.voice.VoiceRecognitionActivity;
import com.welderia.supertvcommunicator.BaseCommand;
import com.welderia.supertvcommunicator.RemoteCommand;
import com.welderia.supertvcommunicator.VSSuperTVCommunicator;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("NewApi")
public class GestureActivity extends BaseActivity implements GestureDetector.OnGestureListener, View.OnTouchListener, ScaleGestureDetector.OnScaleGestureListener, SensorEventListener {

    /**
     * Static, so it is shared by every instance of this activity; while true, page 1 uses the
     * mouse handler instead of navigation.
     */
    public static boolean isOpenBrowser = false;
    private boolean isSwipeStarted = false;
    private boolean isOnLongPress = false;
    private boolean isScaling = false;
    /**
     * Receives every gesture action; setCurrentPage, enableTouchPad and disableTouchPad reassign
     * it, and timer threads call it through longSwipe.
     */
    GestureBaseHandler gestureHandler;
    public static final int ANIMATION_WAIT_TIME = 500;
    GestureOverlayView pvmGesture, navigationGesture, playerGesture;
    ScaleGestureDetector mScaleDetector;
    ImageView rightAnimImage, leftAnimImage, upAnimImage, downAnimImage, longPressAnimation, tapAnimation, pinchOutAnimation, pinchInAnimation;
    ImageView nullImagetop, nullImagebottom;
    AnimationDrawable longPressAnimationFrames, tapAnimationFrames, pinchOutAnimationFrames, pinchInAnimationFrames;
    private long longSwipePeriod; 
    private Timer longSwipeTimer;
    private Task longSwipeTask;
    /**
     * Pinch distances are view pixels, so a span change under 30 pixels fires neither pinchIn nor
     * pinchOut.
     */
    private final float THRESHOLD = 30.0f; // optimum threshold number for sending scale event 
    Animation rightAnim, leftAnim, downAnim, upAnim;
    Button infoButtonNav, infoButtonPlayer, infoButtonPvm;
    VerticalPager gesturePager;
    /**
     * Direction is one of "left", "right", "up" or "down"; an empty previous direction means the
     * repeated long swipe has not fired yet in this gesture.
     */
    private String longSwipeDirection = "", longSwipePrevDirection = "";
    private boolean isVibrationOn, isAutoLockOn;
    PlayerHandler playerHandler = new PlayerHandler();
    PVMHandler pvmHandler = new PVMHandler();
    NavigationHandler navigationHandler = new NavigationHandler();
    MouseHandler mouseHandler = new MouseHandler();
    private float startDistance, endDistance; // start finger distance from each other when multi touch occurs
    private float startX, startY, endX, endY; // start and end coordinate of swipe
    GestureDetector swipeDetector; // android gesture detector for swiping
    /**
     * Navigation views hidden while touchpad mode is on and shown again when it is off.
     */
    ArrayList<View> touchPadViewList = new ArrayList<View>();

    /**
     * Both lists receive the same {azimuth, pitch} arrays; the X history reads index 0 and the Y
     * history reads index 1.
     */
    ArrayList<float[]> orientationHistoryX = new ArrayList<float[]>();
    ArrayList<float[]> orientationHistoryY = new ArrayList<float[]>();
    private Boolean actionFinished = true; // false after a secondary finger is lifted, until the next first touch

    /**
     * PLANE_X and PLANE_Y double as indexes into each stored {azimuth, pitch} sample.
     */
    final int DIRECTION_POSITIVE = 1, DIRECTION_NEGATIVE = -1, PLANE_X = 0, PLANE_Y = 1;
    /**
     * Set by sendMotionAction when a turn fired a swipe, and cleared when a new evaluation of that
     * plane starts.
     */
    boolean planeXHandled = false, planeYHandled = false;
    /**
     * Last direction seen on each plane; 0 before any samples, so the first real movement always
     * counts as a direction change.
     */
    int directionX = 0, directionY = 0;
    /**
     * Equals 180/π and converts the orientation angles from radians to degrees.
     */
    final float rad2deg = 57.29578f;
    /**
     * Re-entry guards: handleOrientation returns at once for a plane whose flag is still set.
     */
    boolean handlingX = false, handlingY = false; 
    private final float[] mRotationMatrix = new float[16];
    private Sensor mRotationSensor;
    private SensorManager mSensorManager;
    private OrientationEventListener orientationEventListener;
    boolean handlingFinish = false;
    int onSensorCount = 0;
    /**
     * ROTATION holds one of the Surface.ROTATION_* constants, chosen by the orientation listener
     * and passed on to the gesture handler; ROTATION_THRESHOLD is the half-width in degrees of
     * each orientation window.
     */
    private int ROTATION = Surface.ROTATION_0, ROTATION_THRESHOLD = 10;
    /**
     * Lets onResume tell the first resume, which snaps the pager to page 1 after a delay, from
     * later resumes.
     */
    private boolean activityCreated = false;
    RelativeLayout gestureMainLayout;

    private View.OnClickListener infoButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            infoButtonPressed(v);
        }
    };

    // sends the command named by the button tag to the TV
    private View.OnClickListener buttonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Failures are ignored because onFailure is empty, so a command that fails to reach
            // the TV gives no feedback.
            new RemoteCommand(v.getTag().toString()) {
                @Override
                public void onFailure(BaseCommand.StatusCode statusCode) { }
            }.sendToTV();
        }
    };

  
    @SuppressLint("NewApi")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        onDestroy();
        layoutResId = R.layout.gestureview;
        super.onCreate(savedInstanceState);
	className = "gesturelayout";
	//remoteButton action
	View rootView = findViewById(R.id.gesture_root_view);
	Button remoteButton;
	// Each tag in the mapper's list is looked up under the root view, and tags with no matching
	// button are skipped.
	for (String buttonTag : mapper.buttonList) {
	    remoteButton = (Button) rootView.findViewWithTag(buttonTag);
	    if (remoteButton != null)
		remoteButton.setOnClickListener(buttonListener);
	}
	//voice button action
	remoteButton = (Button) rootView.findViewWithTag("BUTTON_VOICE");
	if (remoteButton != null)
	    remoteButton.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v) {
		    startActivity(new Intent(GestureActivity.this, VoiceRecognitionActivity.class)); 
		}
	    });

        // The gesture mode button starts selected, and page 1 starts with the navigation handler.
        Button btn = (Button) findViewById(R.id.gesture_button);
        btn.setSelected(true);
        gestureHandler = navigationHandler;

        gesturePager = (VerticalPager) findViewById(R.id.gesture_pager);
        gesturePager.setTouchState(VerticalPager.TOUCH_STATE_REST);

        rightAnimImage = (ImageView) findViewById(R.id.rightimage);
        leftAnimImage = (ImageView) findViewById(R.id.leftimage);
        upAnimImage = (ImageView) findViewById(R.id.upimage);
        downAnimImage = (ImageView) findViewById(R.id.downimage);

        rightAnim = AnimationUtils.loadAnimation(this, R.anim.swiperight);
        leftAnim = AnimationUtils.loadAnimation(this, R.anim.swipelft);
        downAnim = AnimationUtils.loadAnimation(this, R.anim.swipedown);
        upAnim = AnimationUtils.loadAnimation(this, R.anim.swipeup);

        longPressAnimation = (ImageView) findViewById(R.id.longpressanimationview);
        longPressAnimation.setBackgroundResource(R.anim.longpressanim);
        longPressAnimationFrames = (AnimationDrawable) longPressAnimation.getBackground();

        tapAnimation = (ImageView) findViewById(R.id.tapanimationview);
        tapAnimation.setBackgroundResource(R.anim.tapanim);
        tapAnimationFrames = (AnimationDrawable) tapAnimation.getBackground();

        pinchInAnimation = (ImageView) findViewById(R.id.pinchinanimationview);
        pinchOutAnimation = (ImageView) findViewById(R.id.pinchoutanimationview);
        pinchInAnimation.setBackgroundResource(R.anim.pinchinanim);
        pinchOutAnimation.setBackgroundResource(R.anim.pinchoutanim);
        pinchInAnimationFrames = (AnimationDrawable) pinchInAnimation.getBackground();
        pinchOutAnimationFrames = (AnimationDrawable) pinchOutAnimation.getBackground();

        nullImagetop = (ImageView)findViewById(R.id.null_imageview1);
        nullImagebottom = (ImageView)findViewById(R.id.null_imageview2);
        // The two spacer images get this listener too; onTouch consumes their events without
        // feeding any detector unless mouse mode is on.
        nullImagetop.setOnTouchListener(this);
        nullImagebottom.setOnTouchListener(this);

        pvmGesture = (GestureOverlayView) findViewById(R.id.pvmgesturelayout);
        navigationGesture = (GestureOverlayView) findViewById(R.id.navigationgesturelayout);
        playerGesture = (GestureOverlayView) findViewById(R.id.playergesturelayout);

        pvmGesture.setOnTouchListener(this);
        navigationGesture.setOnTouchListener(this);
        playerGesture.setOnTouchListener(this);

        infoButtonNav = (Button) findViewById(R.id.info_gestures_navigasyon);
        infoButtonNav.setOnClickListener(infoButtonListener);

        infoButtonPlayer = (Button) findViewById(R.id.info_gestures_player);
        infoButtonPlayer.setOnClickListener(infoButtonListener);
        infoButtonPvm = (Button) findViewById(R.id.info_gestures_pvm);
        infoButtonPvm.setOnClickListener(infoButtonListener);

        touchPadViewList.add(findViewById(R.id.gesture_nav_color_id));
        touchPadViewList.add(findViewById(R.id.nav_arrow_bottom));
        touchPadViewList.add(findViewById(R.id.nav_arrow_left));
        touchPadViewList.add(findViewById(R.id.nav_arrow_up));
        touchPadViewList.add(findViewById(R.id.nav_arrow_right));
        touchPadViewList.add(findViewById(R.id.nav_center_ok));
        touchPadViewList.add(infoButtonNav);

        gestureMainLayout = (RelativeLayout) findViewById(R.id.gesture_nav_bg);

        swipeDetector = new GestureDetector(getBaseContext(), this);
        mScaleDetector = new ScaleGestureDetector(getBaseContext(), this);

        // The launching intent decides whether the screen opens straight into touchpad mode.
        isOpenBrowser = getIntent().getBooleanExtra("isComingForBrowser", false);

        if (isOpenBrowser) {
            enableTouchPad();
            System.out.println("on create mouse handler setted");
        }
  
        // Kept final so the orientation listener below can rotate the touchpad icon.
        final View v = findViewById(R.id.nav_touchpad_icon);

        orientationEventListener = new OrientationEventListener(this) {
	    @Override
	    public void onOrientationChanged(int orientation) {
		// ORIENTATION_UNKNOWN is reported when the device lies roughly flat, and no rotation is
		// applied then.
		if ( orientation == ORIENTATION_UNKNOWN) {
		    return;
		}
    
		// Extra-large screens map the orientation windows to rotations differently: near 90
		// degrees means ROTATION_0, near 180 means ROTATION_90, and so on. Each window is ±10
		// degrees and only applies if the rotation would change.
		if (is10InchTablet(GestureActivity.this)) {
		    if (orientation > 90 - ROTATION_THRESHOLD && orientation < 90 + ROTATION_THRESHOLD && ROTATION != Surface.ROTATION_0)
			setRotation(Surface.ROTATION_0, 0);
		    else if (orientation > 180 - ROTATION_THRESHOLD && orientation < 180 + ROTATION_THRESHOLD && ROTATION != Surface.ROTATION_90)
			setRotation(Surface.ROTATION_90, -90);
		    else if (orientation > 270 - ROTATION_THRESHOLD && orientation < 270 + ROTATION_THRESHOLD && ROTATION != Surface.ROTATION_180)
			setRotation(Surface.ROTATION_180, -180);
		    else if ((orientation > 360 - ROTATION_THRESHOLD || orientation < 0 + ROTATION_THRESHOLD) && ROTATION != Surface.ROTATION_270)
			setRotation(Surface.ROTATION_270, -270);
		}
		else {
		    // Smaller screens: for example orientation 85 falls in the 80–100 window and sets
		    // ROTATION_90 with the icon turned −90 degrees. Readings within 10 degrees of 0 while
		    // the rotation is not already ROTATION_0 take the else branch and reset to ROTATION_0.
		    if ((orientation <= 360 - ROTATION_THRESHOLD && orientation >= 0 + ROTATION_THRESHOLD) || ROTATION == Surface.ROTATION_0) {
			if (orientation > 90 - ROTATION_THRESHOLD && orientation < 90 + ROTATION_THRESHOLD && ROTATION != Surface.ROTATION_90)
			    setRotation(Surface.ROTATION_90, -90);
			else if (orientation > 270 - ROTATION_THRESHOLD && orientation < 270 + ROTATION_THRESHOLD && ROTATION != Surface.ROTATION_270)
			    setRotation(Surface.ROTATION_270, -270);
			else if (orientation > 180 - ROTATION_THRESHOLD && orientation < 180 + ROTATION_THRESHOLD && ROTATION != Surface.ROTATION_180)
			    setRotation(Surface.ROTATION_180, -180);
		    }
		    else {
			setRotation(Surface.ROTATION_0, 0);
		    }
		}
	    }
	    
	    // Stores the rotation, tells the current gesture handler, and turns the touchpad icon by
	    // the given degrees. View.setRotation only exists from Honeycomb on, hence the version
	    // check.
	    public void setRotation(int rotation, int degree) {
		ROTATION = rotation;
		if (gestureHandler != null) 
		    gestureHandler.onConfigurationChanged(ROTATION);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
		    v.setRotation(degree);
		    v.invalidate();
		}
	    }
	};
    }
    
    /**
     * Returns false for a null context; otherwise checks whether the screen-size bits of
     * screenLayout are at least SCREENLAYOUT_SIZE_XLARGE.
     */
    public static boolean is10InchTablet(Context context) {
	return (context != null) && ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_XLARGE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        orientationEventListener.enable();
        // Re-reads preferences on every resume, so the sensor listener is registered again after
        // onPause unregistered it.
        checkSystemPreference();
        if (!activityCreated) {
            // A countdown with both intervals at 500 ms fires onFinish once after half a second,
            // then moves the pager to page 1.
            new CountDownTimer(ANIMATION_WAIT_TIME, ANIMATION_WAIT_TIME) {
                @Override
                public void onTick(long arg0) { }
                @Override
                public void onFinish() {
                    gesturePager.snapToPage(1);
                }
            }
            .start();
            activityCreated = true;
        }
        else if (isOpenBrowser)
            enableTouchPad();
        else 
            setCurrentPage();
    }

    @Override
    protected void onPause() {
        super.onPause();
        orientationEventListener.disable();
        SharedPreferences myPref = PreferenceManager.getDefaultSharedPreferences(this);  // set preferences
        // Uses the same condition as registration in checkSystemPreference, so unregistering only
        // happens when that condition would have registered the listener.
        if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_SENSOR_GYROSCOPE) && ! ("com.welderia.SmartRemote.disabled").equals(getApplicationContext().getPackageName()) && ! ("com.welderia.SmartRemote.disableden").equals(getApplicationContext().getPackageName()) && myPref.getBoolean("motiondetection_pref", false))
            mSensorManager.unregisterListener(this);
    }

    @Override
    protected void checkSystemPreference() {
        super.checkSystemPreference();

        SharedPreferences myPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The motion sensor is only used with a gyroscope, the preference switched on, and an
        // application package name that matches neither of the two listed names. The sampling
        // period is 50,000 microseconds, about 20 samples a second.
        if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_SENSOR_GYROSCOPE) && ! ("com.welderia.SmartRemote.disabled").equals(getApplicationContext().getPackageName()) && ! ("com.welderia.SmartRemote.disableden").equals(getApplicationContext().getPackageName()) && myPref.getBoolean("motiondetection_pref", false)) {
            mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
            mRotationSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
            mSensorManager.registerListener(this, mRotationSensor, 50000);
        }

        // For the two listed package names the vibration setting is not read here and keeps its
        // earlier value.
        if (! ("com.welderia.SmartRemote.disabled").equals(getApplicationContext().getPackageName()) && ! ("com.welderia.SmartRemote.disableden").equals(getApplicationContext().getPackageName()))
            isVibrationOn = myPref.getBoolean("autovibration_pref", true);

        isAutoLockOn = myPref.getBoolean("autolock_pref", false);
        // Screen stays on unless auto-lock is enabled; then keep-screen-on is cleared and the
        // screen may lock.
        if (! isAutoLockOn)
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON, WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON);
        }
    }
    
    /**
     * Compares the two newest samples of one plane. Each call either finds the direction unchanged
     * and keeps the history, or finds it changed, may call sendMotionAction on the whole history,
     * and then starts a fresh history.
     */
    private void handleOrientation(ArrayList<float[]> orientationHistory, int plane, int lastDirection) {
	// With fewer than two samples there is nothing to compare, and the direction fields stay as
	// they are.
	if (orientationHistory.size() >= 2) {
	    if (plane == PLANE_X) {
		if (handlingX) {
		    System.out.println("skipp !!!!!!!!!!!!!");
		    return;
		}
		handlingX = true;
		planeXHandled = false;
	    } else {
		if (handlingY) {
		    System.out.println("skipp !!!!!!!!!!!!!");
		    return;
		}
		handlingY = true;
		planeYHandled = false;
	    }
	    
	    int historySize = orientationHistory.size();
	    int newDirection  = 0;
	    float newVal = orientationHistory.get(historySize - 1)[plane];
	    float oldVal = orientationHistory.get(historySize - 2)[plane];

	    float diff = newVal - oldVal;

	    boolean zeroPassed = false;
	    // A step over 180 degrees means the angle wrapped across 0/360, for example 359 to 2 gives
	    // −357, so its sign says nothing and the last direction is kept.
	    if (Math.abs(diff) > 180) {
		System.out.println("zero passed");
		zeroPassed = true;
	    }

	    if (diff > 0) {
		if (!zeroPassed)
		    newDirection = DIRECTION_POSITIVE;
		else
		    newDirection = lastDirection;
	    } else {
		// A difference of exactly zero also lands here and, without a wrap, counts as negative.
		if (!zeroPassed)
		    newDirection = DIRECTION_NEGATIVE;
		else 
		    newDirection = lastDirection;
	    }

	    if (lastDirection != newDirection) {
		Log.d("DIRECTION", " CHANGE " + plane);
		// Only histories of more than four samples are judged as a motion; the returned direction
		// replaces the local one, and it is 0 when the net change is zero.
		if (orientationHistory.size() > 4)
		    newDirection = sendMotionAction(orientationHistory.get(0)[plane], newVal, historySize, plane);

		// The history is replaced on every direction change, whether or not a motion was sent, so
		// the next turn is measured from its own start.
		if (plane == PLANE_X) {
		    orientationHistoryX = null;
		    orientationHistoryX = new ArrayList<float[]>();
		} else {
		    orientationHistoryY = null;
		    orientationHistoryY = new ArrayList<float[]>();
		}
	    }

	    // Stores the direction for the next call and releases the re-entry guard.
	    if (plane == PLANE_X) {
		directionX = newDirection;
		handlingX = false;
	    } else {
		directionY = newDirection;
		handlingY = false;
	    }
	}
    }
    
    /**
     * Judges a finished turn on one plane. The net angle change from first to last sample is
     * shrunk by the part of each 15–25 degree jump above 15, wrapped into ±180, and divided by the
     * sample count squared. The result is scaled by 100 and truncated, then compared with a
     * per-plane threshold. Returns the sign of the adjusted change whether or not a swipe was
     * sent.
     */
    public int sendMotionAction(float firstVal, float lastVal, int time, int plane) {
	int direction = 0;
	float diffExtra = 0;
	int i = 0;    	    
	if (plane == PLANE_X) {
	    for (i = 0; i < orientationHistoryX.size() - 1; i++) {
		float difference =Math.abs(orientationHistoryX.get(i)[0]-orientationHistoryX.get(i+1)[0]);
		float differenceFatalX =Math.abs(orientationHistoryX.get(i)[1]-orientationHistoryX.get(i+1)[0]);
		// Only steps between 15 and 25 degrees add to diffExtra; larger steps are just logged.
		if (difference > 15 && difference < 25) {
		    diffExtra += (difference - 15);
		    System.out.println("difference:" + diffExtra + " i:" + i);
		} else if (differenceFatalX > 25) {
		    System.out.println("fatal:" + differenceFatalX + " i:" + i);
		    System.out.println("error data--X (" + differenceFatalX + ")");
		}
	    }
	} else {
	    for (i = 0; i < orientationHistoryY.size() - 1; i++) {
		float difference = Math.abs(orientationHistoryY.get(i)[1]-orientationHistoryY.get(i+1)[1]);
		float differenceFatalY = Math.abs(orientationHistoryY.get(i)[1]-orientationHistoryY.get(i+1)[1]);
		if (difference > 15 && difference < 25) {
		    diffExtra += (difference - 15);
		    System.out.println("Difference:" + diffExtra + " i:" + i);
		} else if (differenceFatalY > 25) {
		    System.out.println("Fatal:" + differenceFatalY + " i:" + i);
		    System.out.println("error data--Y (" + differenceFatalY + ")");
		}
	    }
	}
	
	float diff = lastVal - firstVal;

	// diffExtra moves the change toward zero. For example, a change of −40 with diffExtra 6
	// becomes −34.
	if (diff < 0) diff += diffExtra;
	else if (diff > 0) diff -= diffExtra;

	// Brings the change into ±180: for example 350 − 10 = 340 becomes −20, a 20 degree turn the
	// other way.
	if (Math.abs(diff) > 180) {
	    if (diff > 0)
		diff -= 360;
	    else if (diff < 0)
		diff += 360;
	}

	if (diff < 0)
	    direction = DIRECTION_NEGATIVE;
	else if (diff > 0)
	    direction = DIRECTION_POSITIVE;
    
	//compute acceleration
	float accX = diff / (time * time);

	int acctreshold;
     	if (plane == PLANE_X) {
	    acctreshold = 40;
        } else {
	    acctreshold = 50;
        }

	accX = accX * 100;
	int acc = (int) accX;

	// Accelerations of 250 or more are discarded by setting them to 0, so such readings never
	// trigger a swipe.
	if (Math.abs(acc) >= 250) {
	    System.out.println("aCCX =" + accX);
	    acc =0;
	    System.out.println("aCCX =0");
	}

	if (acc >= 15) {
	    Log.d("array", " " + accX + " plane " + plane + " time: " + time +  " " + firstVal + "/" + lastVal);
	}

	if (Math.abs(acc) >= acctreshold) {
	    System.out.println("DIFF:" + diff + " DIFFEXTRA:" + diffExtra + " ACCX: " + Math.abs(accX) + " TRESHOLD: " + acctreshold + " ACC: " + acc + " PLANE: " + plane + " DIRECTION: " + direction + " FIRST: " + firstVal + " LAST: " + lastVal + " TIME: " + time);
	    
	    if (plane == PLANE_X) {
		for (i = 0; i < orientationHistoryX.size(); i++) {
		    System.out.println("historyX:" + orientationHistoryX.get(i)[0]);
		}
	    } else {
		for (i = 0; i < orientationHistoryY.size(); i++) {
		    System.out.println("historyY:" + orientationHistoryY.get(i)[1]);
		}
	    }
	    // The handler is chosen from the current page before it receives the swipe.
	    setCurrentPage();

	    if (plane == PLANE_X) {
		planeXHandled = true;
		// On X, a rise in azimuth swipes right and a fall swipes left; on Y, a rise in the second
		// angle swipes up and a fall swipes down. Each also shows its arrow for 600 ms.
		if (direction == DIRECTION_POSITIVE) {
		    stopAnimation(rightAnimImage, rightAnim, ANIMATION_WAIT_TIME + 100);
		    gestureHandler.swipeRight();
		} else {
		    stopAnimation(leftAnimImage, leftAnim, ANIMATION_WAIT_TIME + 100);
		    gestureHandler.swipeLeft();
		}
	    } else if (plane == PLANE_Y) {
		planeYHandled = true;
		if (direction == DIRECTION_POSITIVE) {
		    stopAnimation(upAnimImage, upAnim, ANIMATION_WAIT_TIME + 100);
		    gestureHandler.swipeUp();
		} else {
		    stopAnimation(downAnimImage, downAnim, ANIMATION_WAIT_TIME + 100);
		    gestureHandler.swipeDown();
		}
	    }
	    Log.d("array", "HAREKET VAR!!!!!!!!!!! accX " + accX + " plane " + plane + " time: " + time + " " + firstVal + "/" + lastVal);
	}
	return direction;
    }

    @SuppressLint("NewApi")
    @Override
    public void onSensorChanged(SensorEvent event) {

	// Only rotation-vector events are handled, and any other sensor type is ignored.
	if (event.sensor.getType() == Sensor.TYPE_ROTATION_VECTOR) {
	    // calculate the rotation matrix.
	    SensorManager.getRotationMatrixFromVector(mRotationMatrix, event.values);

	    // get the orientation values
	    float[] orientation = new float[3];
	    SensorManager.getOrientation(mRotationMatrix, orientation);

	    float azimut = rad2deg * orientation[0];
	    // Index 2 of getOrientation's output is used as the second angle; index 1 is not read.
	    float pitch  = rad2deg * orientation[2];

	    // Negative angles are moved into 0–360 so both planes use one range that
	    // handleOrientation's wrap check expects.
	    if (azimut < 0) azimut += 360;
	    if (pitch < 0) pitch += 360;
	    float[] values = {azimut,pitch };

	    // The same array goes into both histories, and each plane reads its own index from it.
	    orientationHistoryX.add(values);
	    orientationHistoryY.add(values);

	    handleOrientation(orientationHistoryX, PLANE_X, directionX);
	    handleOrientation(orientationHistoryY, PLANE_Y, directionY);
	}
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public boolean onDown(MotionEvent event) {
	return false;
    }

    @Override
    public boolean onFling(MotionEvent event1, MotionEvent event2, float velocityX, float velocityY) {

	// Ignored during a pinch. The axis with the larger travel wins, and ties count as horizontal,
	// so moving from x=300 to x=100 swipes left.
	if (!isScaling && event1 != null && event2 != null) {
	    setCurrentPage();
	    float xDistance = Math.abs(event1.getX() - event2.getX());
	    float yDistance = Math.abs(event1.getY() - event2.getY());
	    // check if swipe occured on horizontal axis
	    if (xDistance >= yDistance) {
		if (event1.getX() > event2.getX()) {
		    gestureHandler.swipeLeft();
		    leftAnimImage.startAnimation(leftAnim);
		} 
		else {
		    gestureHandler.swipeRight();
		    rightAnimImage.startAnimation(rightAnim);
		}
	    }
	    else {
		if (event1.getY() > event2.getY()) {
		    gestureHandler.swipeUp();
		    upAnimImage.startAnimation(upAnim);
		} 
		else {
		    gestureHandler.swipeDown();
		    downAnimImage.startAnimation(downAnim);
		}
	    }
	}
	return true;
    }

    @Override
    public void onLongPress(MotionEvent event) {
	// Not used in mouse mode or during a pinch. The pager is set to scrolling state so onScroll
	// does not reset it while the press lasts.
	if (!(gestureHandler instanceof MouseHandler) && !isScaling) {
	    setCurrentLongPressAnimation(gesturePager.getCurrentPage());
	    if (isVibrationOn) {
		Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		// Vibrates for 350 ms only when the vibration preference is on.
		v.vibrate(350);
	    }
	    longPressAnimation.setVisibility(View.VISIBLE);
	    longPressAnimationFrames.start();
	    isOnLongPress = true;
	    if (isSwipeStarted) {
		isSwipeStarted = false;
	    }
	    if (gesturePager.getTouchState() == VerticalPager.TOUCH_STATE_REST) {
		gesturePager.setTouchState(VerticalPager.TOUCH_STATE_SCROLLING);
	    }
	}
    }

    @Override
    public boolean onScroll(MotionEvent arg0, MotionEvent arg1, float arg2, float arg3) {
	// A page change made while the pager is not scrolling returns it to rest state.
	if (gesturePager.isPageChanged() && gesturePager.mTouchState != VerticalPager.TOUCH_STATE_SCROLLING) {
	    gesturePager.setTouchState(VerticalPager.TOUCH_STATE_REST);
	}
	return true;
    }

    @Override
    public void onShowPress(MotionEvent arg0) {

    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
	// Checked here, before any child view sees the lift, so a long press ends wherever the finger
	// comes up.
	if (event.getAction() == MotionEvent.ACTION_UP && isOnLongPress) {
	    isOnLongPress = false;
	    endLongPress(event);
	}
	return super.dispatchTouchEvent(event);
    }

    private boolean endLongPress(MotionEvent event) {
	// The handler is reselected before the animation is hidden.
	setCurrentPage();
	longPressAnimation.setVisibility(View.INVISIBLE);
	longPressAnimationFrames.stop();
	// onLongPress cleared isSwipeStarted, so onTouch skips its lift branch: the long swipe timers
	// are cancelled and the scaling flag reset here.
	longSwipeTask.cancel();
	longSwipeTimer.cancel();
	isScaling = false;
	return true;
    }

    @SuppressLint("NewApi")
    @Override
    public boolean onTouch(View v, MotionEvent event) {
	// Lifting one finger of several clears actionFinished until the next first touch, so the
	// remaining finger is not fed to the swipe detector and does not produce a fling.
	if (event.getActionMasked() == MotionEvent.ACTION_POINTER_UP) {
	    actionFinished = false;
	}
	if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
	    actionFinished = true;
	}
	// Mouse mode hands raw events to the handler and bypasses both detectors.
	if(gestureHandler instanceof MouseHandler){
	    gestureHandler.onTouch(event);
	}
	else if (v.getId() != R.id.null_imageview1 && v.getId() != R.id.null_imageview2) {
	    // The if covers only the swipe detector, so the scale detector receives every event
	    // whatever actionFinished is.
	    if (actionFinished)
		swipeDetector.onTouchEvent(event);
		mScaleDetector.onTouchEvent(event);

		// Two fingers mark a pinch. This blocks flings, taps and repeated swipes until the finger
		// lifts or a long press ends.
		if(event.getPointerCount()==2)
		{
		    isScaling = true;
		    gesturePager.setTouchState(VerticalPager.TOUCH_STATE_REST);
		}

		if ( event.getAction() == MotionEvent.ACTION_DOWN && !isSwipeStarted ) {
		    gesturePager.setTouchState(VerticalPager.TOUCH_STATE_REST);
		    isSwipeStarted = true;
		    System.out.println("Action down-on touch");
		    startX = event.getX(); //get starting x coordinate
		    startY = event.getY(); //get starting y cordinate

		    // The first run comes one second after touch-down, then every 120 seconds. Direction
		    // and period are recomputed on every move below, so this value only seeds them.
		    longSwipePeriod = calculateLongSwipeDirectionAndPeriod();
		    longSwipeTimer = new Timer();
		    longSwipeTask = new Task();
		    longSwipeTimer.schedule(longSwipeTask, 1000, 120000);

		}
		else if ( event.getAction() == MotionEvent.ACTION_UP && isSwipeStarted ) {
		    // The tap animation started by onSingleTapUp is hidden 550 ms after the lift, and the
		    // long-swipe timers stop.
		    stopAnimation(tapAnimation, tapAnimationFrames, 550);
		    isSwipeStarted = false;
		    longSwipeTask.cancel();
		    longSwipeTimer.cancel();
		    isScaling = false;
		}
		else {
		    // Any other event updates the end point, so a held swipe repeats in the latest
		    // direction and period.
		    endX = event.getX(); //get ending x coordinate
		    endY = event.getY(); //get ending y coordinate
		    longSwipePeriod = calculateLongSwipeDirectionAndPeriod();
		}
	}
	return true;
    }


    @Override
    public boolean onSingleTapUp(MotionEvent arg0) {
	setCurrentPage();
	// A tap is ignored while a pinch is in progress.
	if (!isScaling) {
	    System.out.println("onSingleTapUp");
	    tapAnimation.setVisibility(View.VISIBLE);
	    tapAnimationFrames.start();
	    gestureHandler.singleTap();
	}
	return true;
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
	// Updated on every scale step, so at the end it holds the last finger span.
	endDistance = detector.getCurrentSpan();
	return true;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
	startDistance = detector.getCurrentSpan();
	return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
	setCurrentPage();
	if (!isOnLongPress) {
	    // Example: a span of 200 shrinking to 150 differs by 50, at least 30, so pinchOut is sent
	    // because the fingers moved closer; a span that grows sends pinchIn.
	    if (Math.abs(startDistance - endDistance) >= THRESHOLD) {
		if (startDistance > endDistance) { 
		    // pinchOut action
		    gestureHandler.pinchOut();
		    pinchOutAnimation.setVisibility(View.VISIBLE);
		    stopAnimation(pinchOutAnimation, pinchOutAnimationFrames, ANIMATION_WAIT_TIME);
		}
		else if(startDistance < endDistance) {
		    // pinchIn action
		    gestureHandler.pinchIn();
		    pinchInAnimation.setVisibility(View.VISIBLE);
		    stopAnimation(pinchInAnimation, pinchInAnimationFrames, ANIMATION_WAIT_TIME);
		}
	    }
	}
    }

    // timer task that drives repeated long swipe actions
    private class Task extends TimerTask {
	InternalTask internalTask;
	Timer internalTimer = new Timer();
    
	@Override
	public synchronized void run() {
	    // The repeating task starts at once with the period current at that moment.
	    internalTask = new InternalTask();
        
	    // repeat the swipe every long swipe period
	    internalTimer.schedule(internalTask, 0, longSwipePeriod);

	    // if motion is stopped cancel timers
	    if (!isSwipeStarted) {
		// If the finger was already lifted, the task cancels itself, which also stops its inner
		// timer.
		cancel();
	    }
	}
    
	/**
	 * Runs on the inner timer's thread, so longSwipe and the handler calls it makes happen off the
	 * UI thread.
	 */
	private class InternalTask extends TimerTask {
	    @Override
	    public void run() {
		// make motion if started and not scaling
		if (isSwipeStarted && !isScaling)
		    longSwipe();
	    }
        
	    @Override
	    public boolean cancel() {
		return super.cancel();
	    }
	}
    
	@Override
	public synchronized boolean cancel() {
	    // reset previous direction and cancel the repeating task and its timer (after run has
	    // scheduled on it, since both take turns on the task)
	    longSwipePrevDirection = "";
	    if (internalTask != null)
		internalTask.cancel();
	    internalTimer.cancel();
	    return super.cancel();
	}
    }

 
    /**
     * Repeats only the direction of the first long swipe in a gesture: once a previous direction
     * is stored, a different current direction makes it return without acting. Runs on a timer
     * thread, so the animation is posted to the UI thread while the handler is called directly.
     */
    public void longSwipe() {
	if (!longSwipePrevDirection.equalsIgnoreCase("") && !longSwipePrevDirection.equalsIgnoreCase(longSwipeDirection)) {
	    return; // if previous motion exists and direction changed return;
	}
	if (longSwipeDirection.equalsIgnoreCase("left")) {
	    setCurrentPage();
	    swipeAnimOnUiThread(leftAnimImage, leftAnim); // show animation
	    gestureHandler.swipeLeft(); // make action
	    longSwipePrevDirection = longSwipeDirection;// set previous direction
	}
	else if (longSwipeDirection.equalsIgnoreCase("right")) {
	    setCurrentPage();
	    swipeAnimOnUiThread(rightAnimImage, rightAnim);
	    gestureHandler.swipeRight();
	    longSwipePrevDirection = longSwipeDirection;
	}
	else if (longSwipeDirection.equalsIgnoreCase("up")) {
	    setCurrentPage();
	    swipeAnimOnUiThread(upAnimImage, upAnim);
	    gestureHandler.swipeUp();
	    longSwipePrevDirection = longSwipeDirection;
	}
	else if (longSwipeDirection.equalsIgnoreCase("down")) {
	    setCurrentPage();
	    swipeAnimOnUiThread(downAnimImage, downAnim);
	    gestureHandler.swipeDown();
	    longSwipePrevDirection = longSwipeDirection;
	}
    }

    // opens the info screen for the pressed info button
    private void infoButtonPressed(View v) {
	// The info screen gets the button's tag as its image resource name, with a "_v2" suffix on
	// devices without a gyroscope.
	Intent i = new Intent();
	i.setClass(this, InfoActivity.class);
	boolean hasGyroscope = getPackageManager().hasSystemFeature(
							PackageManager.FEATURE_SENSOR_GYROSCOPE);
	String name = v.getTag().toString();
	if (hasGyroscope) {
	    //put extras
	    i.putExtra("infoimageviewresource", name);
	} else {
	    i.putExtra("infoimageviewresource", name + "_v2");
	}
	startActivity(i);
    }

    /**
     * Chooses the long-press frames from the pager's own current page, not the argument: page 0
     * uses the down variant, page 1 the default, and any other page the up variant.
     */
    private void setCurrentLongPressAnimation(int currentPage)
    {
	if (gesturePager.getCurrentPage() == 0) {
	    longPressAnimation.setBackgroundResource(R.anim.longpressanimdown);
	    longPressAnimationFrames = (AnimationDrawable) longPressAnimation.getBackground();
	} 
	else if (gesturePager.getCurrentPage() == 1) {
	    longPressAnimation.setBackgroundResource(R.anim.longpressanim);
	    longPressAnimationFrames = (AnimationDrawable) longPressAnimation.getBackground();
	}
	else { // if we are in mediaplayer
	    longPressAnimation.setBackgroundResource(R.anim.longpressanimup);
	    longPressAnimationFrames = (AnimationDrawable) longPressAnimation.getBackground();
	}
    }

    // selects the gesture handler for the current pager page
    private void setCurrentPage() {
	// Page 0 uses the PVM handler and page 2 or higher the player handler, both set at once. Page
	// 1 goes through enableTouchPad or disableTouchPad, which post the change to the UI thread.
	if (gesturePager.getCurrentPage() == 0) {
	    gestureHandler = pvmHandler;
	}
	else if(gesturePager.getCurrentPage()==1) {
	    if (isOpenBrowser) {
		enableTouchPad();
		System.out.println("SETCURRENTPAGE : open browser set mouse handler");
	    }
		else
		{
	        disableTouchPad();
		    System.out.println("SETCURRENTPAGE navigation ");
	    }
	} 
	else {
	        gestureHandler = playerHandler;
	}
    }

    /**
     * Needed because longSwipe runs on a timer thread and views may only be changed on the UI
     * thread.
     */
    private void swipeAnimOnUiThread(final ImageView animImage, final Animation anim) {
	runOnUiThread(new Runnable() {
		@Override
		public void run() {
		    animImage.startAnimation(anim);
		}
	    });
    }

    /**
     * Hides a frame animation and stops it after the delay; the caller is expected to have made it
     * visible and started it.
     */
    private void stopAnimation(final ImageView v, final AnimationDrawable frames, final int delay) {
	v.postDelayed(new Runnable() {
		@Override
		public void run() {
		    v.setVisibility(View.INVISIBLE);
		    frames.stop();
		}
	    }, delay);
    }

    /**
     * Shows the arrow, plays its tween animation, and hides it after the delay.
     */
    private void stopAnimation(final ImageView animImage,
			       final Animation anim, final int delay) {
	animImage.setVisibility(View.VISIBLE);
	animImage.startAnimation(anim);
	animImage.postDelayed(new Runnable() {
		@Override
		public void run() {
		    animImage.setVisibility(View.INVISIBLE);
		}
	    }, delay);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    // calculates long swipe direction and time interval
    private long calculateLongSwipeDirectionAndPeriod() {

	// Example: start (100,100) and end (40,120) give deltaX −60 and deltaY 20; the horizontal axis
	// wins and the direction is "left", taking the handler's horizontal period.
	float deltaX = endX - startX;
	float deltaY = endY - startY;
	long returnValue;
	// swipe is on x axis if horizontal distance is not smaller than vertical distance
	if( Math.abs(deltaX) >= Math.abs(deltaY)) {
	    // check if swipe is going to left or right
	    if( startX > endX )
		longSwipeDirection = "left";                    
	    else
		longSwipeDirection = "right";
	    returnValue = gestureHandler.longSwipeHorizontalPeriod;
	}
	else {
	    // check if swipe is going to up or down
	    if( startY > endY )
		longSwipeDirection = "up";                        
	    else
		longSwipeDirection = "down";
	    returnValue = gestureHandler.longSwipeVerticalPeriod;
	}
	return returnValue;
    }



    @Override
    public void onTouchpadConnectionEstablished() {
        super.onTouchpadConnectionEstablished();
        // When not already in browser mode, forcedPrevActivity is cleared so a later
        // disableTouchPad does not relaunch it, and touchpad mode is turned on from the UI thread.
        if (!isOpenBrowser) {
            forcedPrevActivity = null;
            runOnUiThread(new Runnable() {
		    @Override
		    public void run() {
			enableTouchPad();
			isOpenBrowser = true;
			System.out.println("mouse handler from gesture activity");
		    }
		});
        }
    }

    @Override
    public void onOpenBrowserStateChanged(boolean isOpened) {
        super.onOpenBrowserStateChanged(isOpened);
        // Reads the inherited isOpenBrowserOpened flag after the superclass call, not the
        // parameter. When that flag is false the touchpad is turned off and the touchpad
        // connection is closed.
        if (!isOpenBrowserOpened) {
            System.out.println("MOUSEHANDLER GESTURE navigation to handler");
            disableTouchPad();
            VSSuperTVCommunicator.getInstance().closeTouchPadConnection();

        }
    }

    /**
     * All view work is posted to the UI thread, so callers on other threads may use it. It hides
     * navigation views, shows the touchpad icon, moves to page 1 and hands the mouse handler the
     * current rotation. It always vibrates for 200 ms, without checking the vibration preference.
     */
    public void enableTouchPad() {
        runOnUiThread(new Runnable() {
		@Override
		public void run() {
		    for (View v : touchPadViewList) {
			v.setVisibility(View.INVISIBLE);
		    }
		    findViewById(R.id.nav_touchpad_icon).setVisibility(View.VISIBLE);
		    gesturePager.snapToPage(1);
		    gesturePager.setTouchState(VerticalPager.TOUCH_STATE_REST);
		    gestureHandler = mouseHandler;
		    gestureHandler.onConfigurationChanged(ROTATION);
		    gestureMainLayout.setBackgroundResource(R.drawable.touchpad_bg);
		    Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		    v.vibrate(200);
		}
	    });
    }

    public void disableTouchPad() {
        runOnUiThread(new Runnable() {
		@Override
		public void run() {
		    // Clears the touchpad background, restores the navigation views and puts the
		    // navigation handler back.
		    gestureMainLayout.setBackgroundColor(0x00000000);
		    for (View v : touchPadViewList) {
			v.setVisibility(View.VISIBLE);
		    }
		    findViewById(R.id.nav_touchpad_icon).setVisibility(View.INVISIBLE);
		    gestureHandler = navigationHandler;
		}
	    });
        // Runs on the calling thread, not inside the posted block. It brings any recorded previous
        // activity forward without animation, reusing an existing instance, then forgets it so it
        // is launched only once.
        if (forcedPrevActivity != null) {
            Intent new_intent = new Intent(this, forcedPrevActivity.getClass());
            new_intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(new_intent);
            forcedPrevActivity = null;
        }
    }
}
