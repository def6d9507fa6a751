package com.smart.remote.gesture;

import android.os.Handler;
import android.view.MotionEvent;
import android.view.Surface;

import com.welderia.supertvcommunicator.BaseCommand;
import com.welderia.supertvcommunicator.MB90TV;
import com.welderia.supertvcommunicator.TV;
import com.welderia.supertvcommunicator.TouchCommand;
import com.welderia.supertvcommunicator.VSSuperTVCommunicator;

import java.util.Locale;

/**
 * Touchpad mode: turns raw touch events into relative mouse moves and clicks sent to the TV,
 * rotated to match screen orientation.
 */
public class MouseHandler extends GestureBaseHandler {
    private long lastSingleTap = 0;

    // modes
    private int TOUCH_MODE = 1;
    private int DRAG_MODE = 2;
    /**
     * MODE flips to DRAG_MODE after a short tap and back to TOUCH_MODE on the next release, on
     * cancel, or when the delayed OK runs.
     */
    private int MODE = TOUCH_MODE; // by default, we start with touch mode
    private float lastDownX, lastDownY;
    private Handler handler = new Handler();

    private float totalDistance = 0; // from ACTION_DOWN to ACTION_UP (all deltas added)
    private float deltaX, deltaY;
    /**
     * A move counts only when dx plus dy exceeds this; a release is a tap when total travel stays
     * under eight times it, so 8 pixels.
     */
    private final float movementTreshold = 1f;

    private final int TOUCH_DELAY_TRESHOLD = 250;
    private int rotation = Surface.ROTATION_0;
    private int touchCounter = 0;

    /**
     * With a value of 4, moves 0, 4, 8 and so on are sent; moves 1 to 3 of each group are dropped.
     */
    private final int IGNORE_TOUCHES_BETWEEN_NUM = 4;

    @Override
    public void onTouch(final MotionEvent event) {
        int action = event.getAction();

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                lastDownX = event.getX();
                lastDownY = event.getY();

                // reset total distance
                totalDistance = 0;

                // check diff between last single tap and this one
                long currentTime = System.currentTimeMillis();

                // if tap within the last 250 ms - we enter drag mode
                if (currentTime - lastSingleTap < TOUCH_DELAY_TRESHOLD) {
                    // user is trying to drag - remove delayed OK command
                    handler.removeCallbacks(getSendOkRunnable());
                }
                break;
            case MotionEvent.ACTION_UP:
                // The remaining offset since the last sent point is flushed first, so no movement
                // is lost when skipped moves precede the release.
                int diffX = (int) (event.getX() - lastDownX);
                int diffY = (int) (event.getY() - lastDownY);
                sendMovementDistanceToTV(0, diffX, diffY);

                // totalDistance adds each delta from the last sent point, so it can only grow
                // during one gesture.
                boolean isSingleTap = totalDistance < movementTreshold * 8;

                if (MODE == DRAG_MODE) {
                    // we finish dragging - send left click (button1 released)
                    MODE = TOUCH_MODE;
                    // Second release of a tap-tap-drag: this sends the button state that ends the
                    // drag.
                    sendMovementDistanceToTV(1, 0, 0);
                } else if (isSingleTap) {
                    // enter drag mode
                    MODE = DRAG_MODE;
                    // press left - start dragging
                    sendMovementDistanceToTV(1, 0, 0);
                    // start click timer that will be aborted if drag is detected within 250 ms
                    handler.postDelayed(getSendOkRunnable(), TOUCH_DELAY_TRESHOLD);
                    // Stamped after posting the delayed OK; a new press within 250 ms cancels that
                    // OK and keeps drag mode.
                    lastSingleTap = System.currentTimeMillis();
                }
                // don't send anything if movement is bigger than treshold - user tried to use too long swipe

                break;
            // Cancel only resets the mode; a pending OK runnable is not removed here.
            case MotionEvent.ACTION_CANCEL:
                MODE = TOUCH_MODE;
                break;
            case MotionEvent.ACTION_MOVE:
                float currentX = event.getX();
                float currentY = event.getY();

                deltaX = Math.abs(lastDownX - currentX);
                deltaY = Math.abs(lastDownY - currentY);

                // distance from first point is always growing - we can define max movement
                totalDistance += deltaX + deltaY;

                // only every IGNORE_TOUCHES_BETWEEN_NUM-th movement is sent to the TV
                boolean skip = false;
                // touchCounter is never reset, so which move in a new gesture is sent depends on
                // earlier gestures.
                if (deltaX + deltaY > movementTreshold) {
                    // user is moving - skip not required touch commands
                    if (touchCounter++ % IGNORE_TOUCHES_BETWEEN_NUM != 0) {
                        skip = true;
                    }
                }

                // validate if combined movement is bigger than treshold
                if (((deltaX + deltaY) > movementTreshold) && !skip) {
                    // movement is bigger than movement treshold - move mouse

                    sendMovementDistanceToTV(0, (int) (currentX - lastDownX), (int) (currentY - lastDownY));

                    // Only updated on sent moves, so skipped moves accumulate into the next sent
                    // delta.
                    lastDownX = currentX;
                    lastDownY = currentY;
                }
                break;
        }
    }

    private Runnable sendOk = new Runnable() {
        @Override
        public void run() {
            MODE = TOUCH_MODE;
            sendMovementDistanceToTV(1, 0, 0);
            System.out.println("SEND OK");
        }
    };
    private Runnable sendOkMB97MB100 = new Runnable() {
        @Override
        public void run() {
            MODE = TOUCH_MODE;
            sendMovementDistanceToTV(0, 0, 0);
            System.out.println("SEND OK");
        }
    };

    /**
     * Chooses the delayed click by TV model: a null TV or an MB90TV gets button value 1, any other
     * model gets 0.
     */
    private Runnable getSendOkRunnable() {
        TV tv = VSSuperTVCommunicator.getInstance().getTV();
        return (tv == null || tv instanceof MB90TV) ? sendOk : sendOkMB97MB100;
    }

    private void sendMovementDistanceToTV(int clickEvent, int dx, int dy) {
        // The formatted JSON is built and discarded; only the TouchCommand below reaches the TV.
        String.format(Locale.ENGLISH, "{ \"type\":\"mouseevent\", \"source\":\"touchpad\", " +
                        "\"dx\":%d, \"dy\":%d, \"dz\":0, \"buttons\":%d }",
                dx, dy, clickEvent);

        int x, y;
        // Rotates the offset so finger movement matches TV axes; at ROTATION_90, dx 10 and dy 0
        // become x 0 and y 10. An unknown rotation sends no movement.
        switch (rotation) {
            case Surface.ROTATION_0:
                x = dx;
                y = dy;
                break;
            case Surface.ROTATION_90:
                x = -dy;
                y = dx;
                break;
            case Surface.ROTATION_180:
                x = -dx;
                y = -dy;
                break;
            case Surface.ROTATION_270:
                x = dy;
                y = -dx;
                break;
            default:
                x = y = 0;
        }

        // Send failures are ignored, so a lost click or move is not retried.
        TouchCommand touchCommand = new TouchCommand(x, y, clickEvent) {
            @Override
            public void onFailure(BaseCommand.StatusCode statusCode) {
            }
        };
        touchCommand.sendToTV();
    }

    @Override
    public void onConfigurationChanged(int rotation) {
        // Expects a Surface.ROTATION_ constant; any other value makes later moves send zero
        // offsets.
        this.rotation = rotation;
    }

    @Override
    public void swipeUp() {
        // do nothing
    }

    @Override
    public void swipeDown() {
        // do nothing
    }

    @Override
    public void swipeLeft() {
        // do nothing
    }

    @Override
    public void swipeRight() {
        // do nothing
    }

    @Override
    public void singleTap() {
        // do nothing
    }

    @Override
    public void buttonLeft() {
        // do nothing
    }

    @Override
    public void buttonRight() {
        // do nothing
    }

    @Override
    public void buttonUp() {
        // do nothing
    }

    @Override
    public void buttonDown() {
        // do nothing
    }

    @Override
    public void pinchOut() {
        // do nothing
    }

    @Override
    public void pinchIn() {
        // do nothing
    }

}
