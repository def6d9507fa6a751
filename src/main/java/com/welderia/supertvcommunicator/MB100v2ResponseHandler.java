/*
 * Holds the websocket link to the TV and a single static reply slot that the command sender reads
 * from. run() opens the socket. Each text message containing <event> goes, with its tags removed,
 * to MB100StatusHelper, and every other text message is stored in the slot and wakes a thread
 * waiting in getResponseString. Connect, disconnect and error events are passed to the listeners
 * in VSSuperTVCommunicator.connectionListenerList on the main thread. The slot and its lock are
 * static, so all instances share one slot and only one reply can be pending at a time.
 */
package com.welderia.supertvcommunicator;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.net.URI;
import java.util.Arrays;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class MB100v2ResponseHandler implements Runnable{
    private final String TAG = getClass().getSimpleName();
    private WebSocketClient client;
    protected final Handler uiThreadHandler = new Handler(Looper.getMainLooper());
    private MB100StatusHelper statusHelper;
    /**
     * Static single reply slot shared by all instances and guarded by lock; a new reply replaces
     * one not yet taken.
     */
    private static String responseString = null;
    private static Object lock = new Object();
    private String websocketUrl;


    public MB100v2ResponseHandler(String webSocketUrl) {
        websocketUrl = webSocketUrl;
        statusHelper = new MB100StatusHelper();
    }


    static String getResponseString(int Timeout) {
        // Returned only if the wait throws, for example on interrupt; after a timeout the slot's
        // null is returned instead.
        String ret = "responseNull";
        Log.d("responseLock: ", "enter");
        synchronized (lock) {
            try {
                // Waits until the slot holds a reply or Timeout ms have passed, so a reply that
                // arrived before this wait began is taken at once, and an early wakeup waits on.
                long left = Timeout, end = System.currentTimeMillis() + Timeout;
                while (MB100v2ResponseHandler.responseString == null && left > 0) {
                    lock.wait(left); // Stop the current thread and wait until somebody notifies the lock
                    // Example: with Timeout 15000 and a wakeup with no reply at 4000 ms, left is
                    // about 11000, so the loop waits the rest; at or past the deadline left is 0
                    // or less and the loop ends.
                    left = end - System.currentTimeMillis();
                }
                ret = MB100v2ResponseHandler.responseString;
                // Taking the reply empties the slot, so a reply is handed to one caller only once.
                MB100v2ResponseHandler.responseString = null;
            } catch (Exception e) {
                Log.d("catch", e.toString());
            }
        }
        Log.d("responseLock: ", "exit");
        Log.d("response is: ", String.valueOf(ret));
        return ret;
    }

    /**
     * Empties the slot before a request is sent, so a reply left there by an earlier request is not
     * taken as the answer to this one.
     */
    static void clearResponseString() {
        synchronized (lock) {
            MB100v2ResponseHandler.responseString = null;
        }
    }

    /**
     * Reads the slot without the lock and without clearing it, unlike getResponseString.
     */
    static String getResponse() {
        return MB100v2ResponseHandler.responseString;
    }

    @Override
    public void run() {
        // Sent with the websocket handshake to ask that the connection not be cached.
        List<BasicNameValuePair> extraHeaders = Arrays.asList(
                new BasicNameValuePair("Pragma", "no-cache"),
                new BasicNameValuePair("Cache-Control", "no-cache"));

        client = new WebSocketClient(URI.create(websocketUrl), new WebSocketClient.Listener() {
            @Override
            public void onConnect() {
                Log.d(TAG, "Websocket Connected!");
                uiThreadHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The communicator instance serves as the lock while the listener list is
                        // walked.
                        synchronized (VSSuperTVCommunicator.getInstance()) {
                            for(ConnectionListener listener : VSSuperTVCommunicator.connectionListenerList) {
                                listener.onConnectionEstablished();
                            }
                        }
                    }
                });
            }

            @Override
            public void onMessage(String message) {
                Log.d(TAG, String.format("Websocket Got string message! %s", message));
                // A message containing <event> anywhere counts as an event, and every <event> and
                // </event> tag is removed before it is parsed.
                if(message.contains("<event>")) {
                    //Events are handled by MB100StatusHelper
                    String msg = message.replace("<event>","").replace("</event>","");
                    if(statusHelper.processTVStatus(msg)) {
                        Util.logd(TAG,"The message from TV is a status message.");
                    } else {
                        Util.logd(TAG,"The message from TV is undefined so it is not handled.");
                    }
                }
                else {

                    synchronized (lock) {
                        MB100v2ResponseHandler.responseString = message;
                        // notify wakes a single waiter, which fits the command sender's one worker
                        // thread.
                        lock.notify();
                        Log.d("responseLock: ", "notified");
                    }
                }
            }

            @Override
            public void onMessage(byte[] data) {
                Log.d(TAG, String.format("Websocket Got binary message! %s", data));
            }

            @Override
            public void onDisconnect(int code, String reason) {
                Log.d(TAG, String.format("Websocket Disconnected! Code: %d Reason: %s", code, reason));
                synchronized (VSSuperTVCommunicator.getInstance()) {
                    uiThreadHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            for(final ConnectionListener listener : VSSuperTVCommunicator.connectionListenerList) {
                                listener.onConnectionProblemOccured(VSSuperTVCommunicator.PROBLEM_TYPE_STATUS_SOCKET);
                            }
                        }
                    });
                }
            }

            @Override
            public void onError(Exception error) {
                Log.e(TAG, "Websocket Error!", error);
                uiThreadHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        synchronized (VSSuperTVCommunicator.getInstance()) {
                            for (final ConnectionListener listener : VSSuperTVCommunicator.connectionListenerList) {
                                listener.onConnectionProblemOccured(VSSuperTVCommunicator.PROBLEM_TYPE_STATUS_SOCKET);
                            }
                        }
                    }
                });
            }
        }, extraHeaders);
        // Replies reach the slot only after run() has connected; until then every
        // getResponseString call waits out its timeout.
        client.connect();
    }
}
