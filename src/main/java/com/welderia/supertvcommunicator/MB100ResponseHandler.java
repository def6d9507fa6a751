/*
 * Holds one websocket connection to the TV and turns its events into listener callbacks. run()
 * builds a WebSocketClient for the given URL with no-cache headers and connects. The listener
 * reports connect, disconnect and error to every ConnectionListener on the main thread. It passes
 * each text message to MB100StatusHelper, which updates the selected TV and notifies status
 * listeners. Binary messages are only logged.
 */
package com.welderia.supertvcommunicator;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.net.URI;
import java.util.Arrays;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class MB100ResponseHandler implements Runnable {

    private final String TAG = getClass().getSimpleName();

    protected final Handler uiThreadHandler = new Handler(Looper.getMainLooper());

    private String websocketUrl;

    private WebSocketClient client;

    /**
     * Created once per handler and reused for every text message this connection receives.
     */
    private MB100StatusHelper statusHelper;


    public MB100ResponseHandler(String webSocketUrl){
        this.websocketUrl = webSocketUrl;
        statusHelper = new MB100StatusHelper();
    }

    @Override
    public void run() {

        // Both headers ask that the handshake request not be answered from a cache.
        List<BasicNameValuePair> extraHeaders = Arrays.asList(
                new BasicNameValuePair("Pragma", "no-cache"),
                new BasicNameValuePair("Cache-Control", "no-cache")
        );

        // The client calls the listener methods below, and any work that touches listener lists is
        // posted to the main thread.
        client = new WebSocketClient(URI.create(websocketUrl),
                    new WebSocketClient.Listener() {
                        @Override
                        public void onConnect() {
                                            Log.d(TAG, "Websocket Connected!");

                            //Notify that connection is established.
                            uiThreadHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    synchronized (VSSuperTVCommunicator.getInstance()) {
                                        for (ConnectionListener connectionListener : VSSuperTVCommunicator.connectionListenerList) {
                                            connectionListener.onConnectionEstablished();
                                        }
                                    }
                                }
                            });
                        }

                        @Override
                        public void onMessage(String message) {

                            Log.d(TAG, String.format("Websocket Got string message! %s", message));

                            //Process tv status messages here
                            if(statusHelper.processTVStatus(message)){
                                // processTVStatus returns false only when the text matches none of
                                // its known patterns; either way the message is not handled any
                                // further here.
                                Util.logd(TAG, "The message from TV is a status message.");

                            } else {
                                Util.logd(TAG,
                                    "The message from TV is undefined so it is not handled.");
                            }

                        }

                        @Override
                        public void onMessage(byte[] data) {
                                            Log.d(TAG, String.format("Websocket Got binary message! %s", data));
                        }

                        @Override
                        public void onDisconnect(int code, String reason) {

                                    Log.d(TAG, String.format(
                                        "Websocket Disconnected! Code: %d Reason: %s", 
                                        code, reason));

                            // The lock is held only while posting. The loop itself runs later on
                            // the main thread without it, whereas the onConnect and onError paths
                            // take the lock inside the posted runnable.
                            synchronized (VSSuperTVCommunicator.getInstance()) {
                                //UI feedback
                                uiThreadHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        for (ConnectionListener connectionListener : VSSuperTVCommunicator.connectionListenerList) {
                                            // Disconnect and error send the same
                                            // PROBLEM_TYPE_STATUS_SOCKET report, so listeners
                                            // cannot tell them apart.
                                            connectionListener.onConnectionProblemOccured(VSSuperTVCommunicator.PROBLEM_TYPE_STATUS_SOCKET);
                                        }
                                    }
                                });
                            }
                        }

                        @Override
                        public void onError(Exception e) {
                            Log.e(TAG, "Websocket Error!", e);

                            //UI feedback
                            uiThreadHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    synchronized (VSSuperTVCommunicator.getInstance()) {
                                        for (ConnectionListener connectionListener : VSSuperTVCommunicator.connectionListenerList) {
                                            connectionListener.onConnectionProblemOccured(VSSuperTVCommunicator.PROBLEM_TYPE_STATUS_SOCKET);
                                        }
                                    }
                                }
                            });
                        }
                    },
                    extraHeaders
        );

        // Starts the connection; every outcome is reported through the listener above.
        client.connect();
    }
}
