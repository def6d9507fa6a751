/*
 * An ImageView that turns horizontal swipes inside a slanted four-sided area into volume commands
 * for the TV. onDraw computes the corners once from the view size and rebuilds a Region from them
 * on each draw. onTouch stores the down point and sets the in-box flag only while both the down
 * point and the current point are in that region. When a GestureDetector forwards events here,
 * onScroll sends one command per five in-box scroll events and onFling sends two more in the last
 * direction. touchActionUp clears the direction, flag and counter and shows the off background.
 */
package com.smart.remote.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Region;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.ElneRix.R;
import com.welderia.supertvcommunicator.BaseCommand;
import com.welderia.supertvcommunicator.Mapper;
import com.welderia.supertvcommunicator.RemoteCommand;
import com.welderia.supertvcommunicator.VSSuperTVCommunicator;

public class VolumePanViewPvm extends ImageView implements GestureDetector.OnGestureListener, View.OnTouchListener {

	/**
	 * Empty until the first onDraw, so contains() is false for every point before the view has
	 * drawn.
	 */
	private Region pvmRegion = new Region();
	public Boolean isTouchInThePvmBox = false;

	private Point topLeft = null;
	private Point topRight = null;
	private Point bottomRight = null;
	private Point bottomLeft = null;

	/** 0 -> none 1 -> right -1 left */
	private int swipeDirection = 0;
	/**
	 * Advances on each in-box scroll event and wraps from 5 to 0, so commands fire on events 1, 6,
	 * 11 and so on.
	 */
	private int counter = 0;

	public GestureDetector detector;

	/**
	 * Down point captured by onTouch and tested against the region along with each later point.
	 */
	private int startX, startY;

	protected Mapper mapper = Mapper.getInstance();
	protected VSSuperTVCommunicator tvCommunicator = VSSuperTVCommunicator.getInstance();

	private VolumePanViewPvm(Context context) {
		super(context);
	}

	public VolumePanViewPvm(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Corners are computed on the first draw only; a later resize keeps them.
		if (bottomLeft == null) {
			calculateRectCorner();
		}

		Paint paint = new Paint();
		paint.setStyle(Paint.Style.FILL);
		// The transparent paint makes the shape invisible; it exists only to build the hit region.
		paint.setColor(Color.TRANSPARENT);

		Path pvmPath = new Path();
		pvmPath.moveTo(topLeft.x, topLeft.y);
		pvmPath.lineTo(topRight.x, topRight.y);
		pvmPath.lineTo(bottomRight.x, bottomRight.y);
		pvmPath.lineTo(bottomLeft.x, bottomLeft.y);

		pvmRegion.setPath(pvmPath, new Region(0, 0, getWidth(), getHeight()));
		canvas.drawPath(pvmPath, paint);

	}

	/**
	 * Integer fractions of the view; for 900 x 500: topLeft (0,200), topRight (810,0), bottomRight
	 * (900,300), bottomLeft (100,500).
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

	public boolean isTouchinThePvmBox(float x, float y) {

		// Both points must be inside; the floats are truncated to int first.
		if (pvmRegion.contains(startX, startY) && pvmRegion.contains((int) x, (int) y)) {
			isTouchInThePvmBox = true;
		} else {
			isTouchInThePvmBox = false;
		}

		return isTouchInThePvmBox;
	}

	public void touchActionUp() {
		setBackgroundResource(R.drawable.full_pvm_v_swipe_off);
		swipeDirection = 0;
		isTouchInThePvmBox = false;
		counter = 0;
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

		// The direction comes from the last onScroll; when it is 0, no command is sent.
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
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {

		// Out-of-area scroll events neither move the counter nor change the direction.
		if (isTouchInThePvmBox) {
			// Set on every in-box scroll event, not only when a command is sent.
			setBackgroundResource(R.drawable.full_pvm_v_swipe_on);
			counter++;

			// distanceX is the previous x minus the current x, so positive means a leftward move
			// (volume down) and negative a rightward one (volume up).
			if (distanceX > 0) {
				swipeDirection = -1;
			} else if (distanceX < 0) {
				swipeDirection = 1;
			} else {
				swipeDirection = 0;
			}

			// Example: 7 in-box scroll events send commands on events 1 and 6 only.
			if (counter == 1) {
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

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Logs every touch event, not only the down event.
		Log.d("volumepanviewplayer", "swipeplayer onTouch");
		// Only ACTION_DOWN moves the start point; each event, ACTION_UP included, recomputes the
		// flag.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			startX = (int) event.getX();
			startY = (int) event.getY();
		}

		isTouchinThePvmBox(event.getX(), event.getY());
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
