package com.welderia.supertvcommunicator;

/**
 * Receives TV search events. The callbacks run on the main thread.
 */
public interface TVDetectionListener {

    int onTVFound(TV tv);

    void onTvDetectionStarted();

    /**
     * @param end whether the search ended
     */
    void onTvDetectionStopped(boolean end);
}
