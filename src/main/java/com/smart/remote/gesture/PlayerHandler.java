/*
 * Maps gestures to media playback keys: horizontal swipes and left/right buttons rewind or
 * fast-forward, a tap sends PLAY, pinching out sends BACK and pinching in sends HOME. Vertical
 * input is split crosswise: swipe up and buttonDown send STOP, while swipe down and buttonUp send
 * PAUSE. Each call builds and sends one RemoteCommand with an empty failure callback and keeps no
 * state.
 */
package com.smart.remote.gesture;

import android.view.MotionEvent;

import com.welderia.supertvcommunicator.BaseCommand;
import com.welderia.supertvcommunicator.RemoteCommand;

public class PlayerHandler extends GestureBaseHandler {

    /**
     * Both axes use the same fixed period of 400, between PVMHandler's 150 and 550.
     */
    public PlayerHandler() {
        longSwipeHorizontalPeriod = 400;
        longSwipeVerticalPeriod = 400;
    }

    @Override
    public void swipeUp() {
        // Swipe up sends STOP but buttonUp sends PAUSE, so the gesture and the arrow key on the
        // same axis act differently; change both if the mapping must line up.
        RemoteCommand remoteCommand = new RemoteCommand("BUTTON_STOP") {
            @Override
            public void onFailure(BaseCommand.StatusCode statusCode) {
            }
        };
        remoteCommand.sendToTV();
    }

    @Override
    public void swipeDown() {
        RemoteCommand remoteCommand = new RemoteCommand("BUTTON_PAUSE") {
            @Override
            public void onFailure(BaseCommand.StatusCode statusCode) {
            }
        };
        remoteCommand.sendToTV();
    }

    @Override
    public void swipeLeft() {
        // Rewind and forward pair the same way for swipes and buttons, unlike the vertical keys.
        RemoteCommand remoteCommand = new RemoteCommand("BUTTON_REWIND") {
            @Override
            public void onFailure(BaseCommand.StatusCode statusCode) {
            }
        };
        remoteCommand.sendToTV();
    }

    @Override
    public void swipeRight() {
        RemoteCommand remoteCommand = new RemoteCommand("BUTTON_FORWARD") {
            @Override
            public void onFailure(BaseCommand.StatusCode statusCode) {
            }
        };
        remoteCommand.sendToTV();
    }

    @Override
    public void singleTap() {
        // Single tap always sends PLAY; no play state is kept here, so pausing relies on swipe
        // down or buttonUp.
        RemoteCommand remoteCommand = new RemoteCommand("BUTTON_PLAY") {
            @Override
            public void onFailure(BaseCommand.StatusCode statusCode) {
            }
        };
        remoteCommand.sendToTV();
    }

    /**
     * Raw touches are not handled in this mode.
     */
    @Override
    public void onTouch(MotionEvent event) {

    }

    @Override
    public void buttonLeft() {
        RemoteCommand remoteCommand = new RemoteCommand("BUTTON_REWIND") {
            @Override
            public void onFailure(BaseCommand.StatusCode statusCode) {
            }
        };
        remoteCommand.sendToTV();
    }

    @Override
    public void buttonRight() {
        RemoteCommand remoteCommand = new RemoteCommand("BUTTON_FORWARD") {
            @Override
            public void onFailure(BaseCommand.StatusCode statusCode) {
            }
        };
        remoteCommand.sendToTV();
    }

    @Override
    public void buttonUp() {
        // The up button sends PAUSE, the reverse of swipeUp.
        RemoteCommand remoteCommand = new RemoteCommand("BUTTON_PAUSE") {
            @Override
            public void onFailure(BaseCommand.StatusCode statusCode) {
            }
        };
        remoteCommand.sendToTV();
    }

    @Override
    public void buttonDown() {
        RemoteCommand remoteCommand = new RemoteCommand("BUTTON_STOP") {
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
     * Rotation is ignored because each action sends a fixed key name.
     */
    @Override
    public void onConfigurationChanged(int rotation) {
    }
}
