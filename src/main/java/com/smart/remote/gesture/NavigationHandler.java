/*
 * Turns gestures into directional TV navigation: swipes and arrow buttons send the matching up,
 * down, left or right key, a single tap sends OK, pinching out sends BACK and pinching in sends
 * HOME. Every action builds a one-off RemoteCommand with an empty failure callback and sends it at
 * once, so no state is kept between calls. Raw touch events and rotation changes are ignored,
 * since each command is a fixed key name.
 */
package com.smart.remote.gesture;

import android.view.MotionEvent;

import com.smart.remote.main.LongClickRepeatPeriod;
import com.welderia.supertvcommunicator.BaseCommand;
import com.welderia.supertvcommunicator.RemoteCommand;

public class NavigationHandler extends GestureBaseHandler {

    /**
     * Both axes read the same value from LongClickRepeatPeriod, so horizontal and vertical long
     * swipes share one period, fixed when the handler is built.
     */
    public NavigationHandler() {
        longSwipeHorizontalPeriod = LongClickRepeatPeriod.getInstance().getLongSwipePeriod();
        longSwipeVerticalPeriod = LongClickRepeatPeriod.getInstance().getLongSwipePeriod();
    }

    @Override
    public void swipeUp() {
        RemoteCommand remoteCommand = new RemoteCommand("BUTTON_UP") {
            // The failure callback is empty, so the status code from a failed send is not acted on
            // here; every method below repeats this pattern.
            @Override
            public void onFailure(BaseCommand.StatusCode statusCode) {
            }
        };
        remoteCommand.sendToTV();
    }

    @Override
    public void swipeDown() {
        RemoteCommand remoteCommand = new RemoteCommand("BUTTON_DOWN") {
            @Override
            public void onFailure(BaseCommand.StatusCode statusCode) {
            }
        };
        remoteCommand.sendToTV();
    }

    @Override
    public void swipeLeft() {
        // Swipe left and buttonLeft send the same key, as do the other swipe and button pairs, so
        // either input path moves the focus the same way.
        RemoteCommand remoteCommand = new RemoteCommand("BUTTON_LEFT") {
            @Override
            public void onFailure(BaseCommand.StatusCode statusCode) {
            }
        };
        remoteCommand.sendToTV();
    }

    @Override
    public void swipeRight() {
        RemoteCommand remoteCommand = new RemoteCommand("BUTTON_RIGHT") {
            @Override
            public void onFailure(BaseCommand.StatusCode statusCode) {
            }
        };
        remoteCommand.sendToTV();
    }

    @Override
    public void singleTap() {
        RemoteCommand remoteCommand = new RemoteCommand("BUTTON_OK") {
            @Override
            public void onFailure(BaseCommand.StatusCode statusCode) {
            }
        };
        remoteCommand.sendToTV();
    }

    /**
     * Touches are not handled, so this mode reacts only through the gesture and button callbacks.
     */
    @Override
    public void onTouch(MotionEvent event) {

    }

    @Override
    public void buttonLeft() {
        RemoteCommand remoteCommand = new RemoteCommand("BUTTON_LEFT") {
            @Override
            public void onFailure(BaseCommand.StatusCode statusCode) {
            }
        };
        remoteCommand.sendToTV();
    }

    @Override
    public void buttonRight() {
        RemoteCommand remoteCommand = new RemoteCommand("BUTTON_RIGHT") {
            @Override
            public void onFailure(BaseCommand.StatusCode statusCode) {
            }
        };
        remoteCommand.sendToTV();
    }

    @Override
    public void buttonUp() {
        RemoteCommand remoteCommand = new RemoteCommand("BUTTON_UP") {
            @Override
            public void onFailure(BaseCommand.StatusCode statusCode) {
            }
        };
        remoteCommand.sendToTV();
    }

    @Override
    public void buttonDown() {
        RemoteCommand remoteCommand = new RemoteCommand("BUTTON_DOWN") {
            @Override
            public void onFailure(BaseCommand.StatusCode statusCode) {
            }
        };
        remoteCommand.sendToTV();
    }

    @Override
    public void pinchOut() {
        RemoteCommand remoteCommand = new RemoteCommand("BUTTON_BACK") {
            @Override
            public void onFailure(BaseCommand.StatusCode statusCode) {
            }
        };
        remoteCommand.sendToTV();
    }

    @Override
    public void pinchIn() {
        RemoteCommand remoteCommand = new RemoteCommand("BUTTON_HOME") {
            @Override
            public void onFailure(BaseCommand.StatusCode statusCode) {
            }
        };
        remoteCommand.sendToTV();
    }

    /**
     * Rotation has no effect because the key names do not depend on screen orientation.
     */
    @Override
    public void onConfigurationChanged(int rotation) {
    }
}
