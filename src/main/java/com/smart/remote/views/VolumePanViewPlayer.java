/*
 * An ImageView that turns horizontal swipes inside a slanted four-sided area into volume commands
 * sent to the TV. onDraw builds the area from fixed proportions of the view size and stores it as
 * a Region. onTouch records the down point and flags the gesture as inside only while both that
 * point and the current one lie in the region. onScroll and onFling run when a GestureDetector
 * forwards events to this listener; the public detector field is never set here. onScroll takes a
 * direction from distanceX and sends one volume command on the first of every five in-box scroll
 * events, while onFling sends two more in the last direction. touchActionUp restores the off
 * background and clears the gesture state.
 */
package com.smart.remote.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Region;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.ElneRix.R;
import com.welderia.supertvcommunicator.BaseCommand;
import com.welderia.supertvcommunicator.Mapper;
import com.welderia.supertvcommunicator.RemoteCommand;
import com.welderia.supertvcommunicator.VSSuperTVCommunicator;

public class VolumePanViewPlayer extends ImageView implements GestureDetector.OnGestureListener, View.OnTouchListener {

	/**
	 * Stays empty until the first onDraw, so no touch counts as inside before the view has drawn.
	 */
	private Region playerRegion = new Region();
	public Boolean isTouchInThePlayerBox = false;

	private Point topLeft = null;
	private Point topRight = null;
	private Point bottomRight = null;
	private Point bottomLeft = null;

	/**
	 * Counts in-box scroll events; it wraps from 5 back to 0, so commands go out on events 1, 6,
	 * 11 and so on.
	 */
	private int counter = 0;
	/** 0 -> none 1 -> right -1 left */
	private int swipeDirection = 0;

	public GestureDetector detector;

	public OnTouchListener touchListener;

	/**
	 * Down point from onTouch; later points count as in-box only if this start point was also
	 * inside.
	 */
	public int startX, startY;

	protected Mapper mapper = Mapper.getInstance();
	protected VSSuperTVCommunicator tvCommunicator = VSSuperTVCommunicator.getInstance();

	private VolumePanViewPlayer(Context context) {
		super(context);
	}
	
	public VolumePanViewPlayer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Corners are computed once, on the first draw when the size is known; a later size change
		// keeps the old corners.
		if (bottomLeft == null) {
			calculateRectCorner();
		}

		Paint paint = new Paint();
		paint.setStyle(Paint.Style.FILL);
		// A transparent fill leaves the path invisible; the draw step matters only for the Region
		// built from it.
		paint.setColor(Color.TRANSPARENT);

		Path playerPath = new Path();
		playerPath.moveTo(topLeft.x, topLeft.y);
		playerPath.lineTo(topRight.x, topRight.y);
		playerPath.lineTo(bottomRight.x, bottomRight.y);
		playerPath.lineTo(bottomLeft.x, bottomLeft.y);

		// The region is rebuilt on every draw and clipped to the view's own bounds.
		playerRegion.setPath(playerPath, new Region(0, 0, getWidth(), getHeight()));
		canvas.drawPath(playerPath, paint);

	}

	/**
	 * Corners as fractions of the view, with integer division; for a 900 x 500 view: topLeft
	 * (0,200), topRight (810,0), bottomRight (900,300), bottomLeft (100,500).
	 */
	private void calculateRectCorner() {
		topLeft = new Point();
		topRight = new Point();
		bottomLeft = new Point();
		bottomRight = new Point();

		topLeft.x = 0;
		topLeft.y = getHeight() * 4 / 10;

		topRight.x = getWidth() * 9 / 10;
		topRight.y = 0;

		bottomRight.x = getWidth();
		bottomRight.y = getHeight() * 3 / 5;

		bottomLeft.x = getWidth() / 9;
		bottomLeft.y = getHeight();
	}

	public boolean isTouchinThePlayerBox(float x, float y) {

		// Float coordinates are truncated to int before the region test.
		if (playerRegion.contains(startX, startY) && playerRegion.contains((int) x, (int) y)) {
			isTouchInThePlayerBox = true;
		} else {
			isTouchInThePlayerBox = false;
		}

		return isTouchInThePlayerBox;
	}

	public void touchActionUp() {
		setBackgroundResource(R.drawable.full_player_v_swipe_off);
		swipeDirection = 0;
		isTouchInThePlayerBox = false;
		counter = 0;
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {

		// Reuses the direction left by the last onScroll and sends two commands; after
		// touchActionUp, or with direction 0, nothing is sent.
		if (swipeDirection == -1) {
			for (int i = 0; i < 2; i++) {
				new RemoteCommand("BUTTON_VOL_DOWN") {
					@Override
					public void onFailure(BaseCommand.StatusCode statusCode) {
					}

				}.sendToTV();
			}
		} else if (swipeDirection == 1) {
			for (int i = 0; i < 2; i++) {
				new RemoteCommand("BUTTON_VOL_UP") {
					@Override
					public void onFailure(BaseCommand.StatusCode statusCode) {
					}

				}.sendToTV();
			}
		}
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {

	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {

		// Scroll events outside the area are ignored entirely, and the counter does not move.
		if (isTouchInThePlayerBox) {
			counter++;

			// distanceX is the previous x minus the current x, so positive means the finger moved
			// left (volume down) and negative means right (volume up).
			if (distanceX > 0) {
				swipeDirection = -1;
			} else if (distanceX < 0) {
				swipeDirection = 1;
			} else {
				swipeDirection = 0;
			}

			// For 12 in-box scroll events, events 1, 6 and 11 each switch the background on and
			// send one command, three in total.
			if (counter == 1) {
				setBackgroundResource(R.drawable.full_player_v_swipe_on);
				if (swipeDirection == -1) {
					new RemoteCommand("BUTTON_VOL_DOWN") {
						@Override
						public void onFailure(BaseCommand.StatusCode statusCode) {
						}
					}.sendToTV();

				} else if (swipeDirection == 1) {
					new RemoteCommand("BUTTON_VOL_UP") {
						@Override
						public void onFailure(BaseCommand.StatusCode statusCode) {
						}
					}.sendToTV();
				}
			}

			if (counter == 5) {
				counter = 0;
			}
		}

		return false;
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Only ACTION_DOWN sets the start point; every event, including ACTION_UP, re-evaluates
		// the in-box flag.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			startX = (int) event.getX();
			startY = (int) event.getY();
		}

		isTouchinThePlayerBox(event.getX(), event.getY());
		// Returning false leaves the event unconsumed here.
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}
}
