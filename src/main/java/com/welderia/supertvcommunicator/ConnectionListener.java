package com.welderia.supertvcommunicator;

/**
 * Receives connection events. The callbacks run on the main thread.
 */
public interface ConnectionListener {

    void onConnectionEstablished();

    /**
     * @param problemType VSSuperTVCommunicator.PROBLEM_TYPE_STATUS_SOCKET or PROBLEM_TYPE_TCP_SOCKET
     */
    void onConnectionProblemOccured(int problemType);

    void onTouchpadConnectionEstablished();
}
