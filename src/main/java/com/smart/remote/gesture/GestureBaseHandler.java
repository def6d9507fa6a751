/*
 * Defines the callbacks every gesture mode must answer (swipes, a tap, arrow buttons, pinches, raw
 * touches and rotation changes) and gives each mode the communicator objects returned by
 * getInstance().
 */
package com.smart.remote.gesture;

import android.view.MotionEvent;

import com.welderia.supertvcommunicator.Mapper;
import com.welderia.supertvcommunicator.VSSuperTVCommunicator;

public abstract class GestureBaseHandler {

    Mapper mapper = Mapper.getInstance();
    VSSuperTVCommunicator tvCommunicator = VSSuperTVCommunicator.getInstance();

    public abstract void swipeUp();

    public abstract void swipeDown();

    public abstract void swipeLeft();

    public abstract void swipeRight();

    public abstract void singleTap();

    public abstract void buttonLeft();

    public abstract void buttonRight();

    public abstract void buttonUp();

    public abstract void buttonDown();

    public abstract void pinchOut();

    public abstract void pinchIn();

    public abstract void onTouch(MotionEvent event);

    public abstract void onConfigurationChanged(int rotation);

    /**
     * Both periods stay zero unless a subclass constructor assigns them; MouseHandler leaves them
     * at zero.
     */
    public long longSwipeHorizontalPeriod;
    public long longSwipeVerticalPeriod;

}
