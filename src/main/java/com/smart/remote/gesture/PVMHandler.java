/*
 * Maps gestures to channel and volume keys: vertical swipes and up/down buttons change programme,
 * horizontal swipes and left/right buttons lower or raise volume, a tap sends INFO, pinching out
 * sends MUTE and pinching in sends MENU. Each call builds and sends a single RemoteCommand with an
 * empty failure callback, and no state is kept between calls. Raw touches and rotation are
 * ignored.
 */
package com.smart.remote.gesture;

import android.view.MotionEvent;

import com.welderia.supertvcommunicator.BaseCommand;
import com.welderia.supertvcommunicator.RemoteCommand;

public class PVMHandler extends GestureBaseHandler {

    /**
     * Unlike NavigationHandler, the periods are fixed here and differ by axis: the horizontal
     * volume axis gets less than a third of the vertical programme value (150 against 550).
     */
    public PVMHandler() {
        longSwipeHorizontalPeriod = 150;
        longSwipeVerticalPeriod = 550;
    }

    @Override
    public void swipeUp() {
        // Swipe up and buttonUp both send this key, and the down pair both send BUTTON_PROG_DOWN,
        // so gestures and buttons agree.
        RemoteCommand remoteCommand = new RemoteCommand("BUTTON_PROG_UP") {
            @Override
            public void onFailure(BaseCommand.StatusCode statusCode) {
            }
        };
        remoteCommand.sendToTV();
    }

    @Override
    public void swipeDown() {
        RemoteCommand remoteCommand = new RemoteCommand("BUTTON_PROG_DOWN") {
            @Override
            public void onFailure(BaseCommand.StatusCode statusCode) {
            }
        };
        remoteCommand.sendToTV();
    }

    @Override
    public void swipeLeft() {
        // Left is volume down and right is volume up, matching buttonLeft and buttonRight below.
        RemoteCommand remoteCommand = new RemoteCommand("BUTTON_VOL_DOWN") {
            @Override
            public void onFailure(BaseCommand.StatusCode statusCode) {
            }
        };
        remoteCommand.sendToTV();
    }

    @Override
    public void swipeRight() {
        RemoteCommand remoteCommand = new RemoteCommand("BUTTON_VOL_UP") {
            @Override
            public void onFailure(BaseCommand.StatusCode statusCode) {
            }
        };
        remoteCommand.sendToTV();
    }

    @Override
    public void singleTap() {
        RemoteCommand remoteCommand = new RemoteCommand("BUTTON_INFO") {
            @Override
            public void onFailure(BaseCommand.StatusCode statusCode) {
            }
        };
        remoteCommand.sendToTV();
    }

    /**
     * Raw touch events are not used in this mode.
     */
    @Override
    public void onTouch(MotionEvent event) {

    }

    @Override
    public void buttonLeft() {
        RemoteCommand remoteCommand = new RemoteCommand("BUTTON_VOL_DOWN") {
            @Override
            public void onFailure(BaseCommand.StatusCode statusCode) {
            }
        };
        remoteCommand.sendToTV();
    }

    @Override
    public void buttonRight() {
        RemoteCommand remoteCommand = new RemoteCommand("BUTTON_VOL_UP") {
            @Override
            public void onFailure(BaseCommand.StatusCode statusCode) {
            }
        };
        remoteCommand.sendToTV();
    }

    @Override
    public void buttonUp() {
        RemoteCommand remoteCommand = new RemoteCommand("BUTTON_PROG_UP") {
            @Override
            public void onFailure(BaseCommand.StatusCode statusCode) {
            }
        };
        remoteCommand.sendToTV();
    }

    @Override
    public void buttonDown() {
        RemoteCommand remoteCommand = new RemoteCommand("BUTTON_PROG_DOWN") {
            @Override
            public void onFailure(BaseCommand.StatusCode statusCode) {
            }
        };
        remoteCommand.sendToTV();
    }

    @Override
    public void pinchOut() {
        // Pinching out mutes here instead of going back as in NavigationHandler.
        RemoteCommand remoteCommand = new RemoteCommand("BUTTON_MUTE") {
            @Override
            public void onFailure(BaseCommand.StatusCode statusCode) {
            }
        };
        remoteCommand.sendToTV();
    }

    @Override
    public void pinchIn() {
        RemoteCommand remoteCommand = new RemoteCommand("BUTTON_MENU") {
            @Override
            public void onFailure(BaseCommand.StatusCode statusCode) {
            }
        };
        remoteCommand.sendToTV();
    }

    /**
     * Rotation is ignored since each action sends a fixed key name.
     */
    @Override
    public void onConfigurationChanged(int rotation) {
    }
}
