/*
 * Runs as a reader loop on its own thread. Each line from in is first offered to MB90StatusHelper,
 * and a line it does not claim is given to the oldest waiting command. When the stream ends or
 * fails, the connection is ended.
 */
package com.welderia.supertvcommunicator;

import java.io.IOException;

class MB90ResponseHandler extends VSSuperTVCommunicator implements Runnable {

    private static final String TAG = "ResponseHandler";
    private final MB90StatusHelper statusHelper = new MB90StatusHelper();

    public MB90ResponseHandler() {

    }

    @Override
    public void run() {
        String receivedMessage;
        try {
            // readLine returns null when the TV closes the stream, which leaves the loop normally
            // and reaches the finally block without warning any listener.
            while ((receivedMessage = in.readLine()) != null) {
                // The waitingCommands lock is held for the whole line, and processTVStatus takes
                // the communicator instance's lock inside it, so locks are taken in that order.
                synchronized (waitingCommands) {
                    Util.logd(TAG, "Received message from TV: " + receivedMessage);
                    if (statusHelper.processTVStatus(receivedMessage)) {
                        Util.logd(TAG, "The message from TV is a status message.");
                    } else if (waitingCommands.size() > 0) {
                        // Replies are matched only by arrival order: index 0 is the oldest
                        // command, so a lost or extra reply shifts every later match.
                        ResponsiveCommand command = waitingCommands.remove(0);
                        Util.logd(TAG, "The message from TV is a response to the command: " + command);
                        command.onTVResponded(receivedMessage);
                    } else {
                        Util.logd(TAG, "The message from TV is not a status message, and the command queue was empty so this message is unhandled.");
                    }
                }
            }
        } catch (IOException e) {            
            Util.logd(TAG, "IOException occured");
            e.printStackTrace();
            // A "Socket closed" message means the connection was closed locally, so listeners are
            // not warned. An exception with no message is a real error too.
            if (!"Socket closed".equalsIgnoreCase(e.getMessage())) {
                synchronized (VSSuperTVCommunicator.getInstance()) {
                    for (final ConnectionListener connectionListener : connectionListenerList) {
                        uiThreadHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                connectionListener.onConnectionProblemOccured(PROBLEM_TYPE_STATUS_SOCKET);
                            }
                        });
                    }
                }
                // The TV is marked offline and the error flag set only after the listener
                // callbacks are posted.
                selectedTV.setOnline(false);
                networkErrorOccured = true;
            }
        } finally {
            Util.logd(TAG, "Ending connection");
            // Runs on every exit, whether the stream ended, the socket was closed locally or a
            // real error occurred.
            instance.endConnection();
        }
    }
}
