package com.welderia.supertvcommunicator;

/**
 * Receives the status messages of the selected TV. The callbacks run on the main thread.
 */
public interface StatusListener {

    void onKeyboardStatusReceived(TV.KeyboardState state);

    void onOpenBrowserStateChanged(boolean opened);

    void onTVShutDown();

    void onFollowMeTVStopped();

    void onPortalStateChanged(boolean opened);

    void onRecordingListChanged();

    void onReminderListChanged();

    void onChannelListChanged();
}
