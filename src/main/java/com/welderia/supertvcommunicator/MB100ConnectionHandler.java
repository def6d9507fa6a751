/*
 * Finds the TV's websocket address on a background thread and hands it to a response handler that
 * keeps the status socket open. For DIAL version "2.0" the address is built from the TV's IP and
 * port 7681. Otherwise it is the body of a GET to vr/getwebsocketlink. A non-null link starts
 * MB100v2ResponseHandler or MB100ResponseHandler on its own thread. A null link tells every
 * registered ConnectionListener, on the main thread, that the status socket failed.
 */
package com.welderia.supertvcommunicator;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

class MB100ConnectionHandler extends GenericConnectionHandler{

    private final String TAG = getClass().getSimpleName();

    protected final Handler uiThreadHandler = new Handler(Looper.getMainLooper());

    @Override
    void startConnection() {

        ExecutorService executorService = Executors.newSingleThreadExecutor();
        executorService.execute(new Runnable() {
            @Override
            public void run() {

                String webSocketLink;

                if(VSSuperTVCommunicator.selectedTV.getDialVersion().equals("2.0")){
                    webSocketLink = "ws://"+VSSuperTVCommunicator.selectedTV.getIpAddress()+":7681/";

                } else {
                    String url = ((MB100TV) VSSuperTVCommunicator.selectedTV).getAppsUrl()
                        + "vr/getwebsocketlink";

                    //Synchronous call. Therefore it needs to be called under an Asynchronous task
                    webSocketLink = HttpUtilities.sendHTTPGet(url);
                }

                if(webSocketLink!=null){

                    Log.d(TAG, "Obtained the websocket link. " + webSocketLink);

                    ExecutorService executorService = Executors.newSingleThreadExecutor();
                    if(VSSuperTVCommunicator.selectedTV.getDialVersion().equals("2.0")){
                        executorService.execute(new MB100v2ResponseHandler(webSocketLink));
                    } else {
                        executorService.execute(new MB100ResponseHandler(webSocketLink));
                    }
                    // shutdown() lets the handler already queued run to completion and then frees
                    // the thread; it does not cancel the handler.
                    executorService.shutdown();

                } else {
                    Log.d(TAG, "Websocket link could not be obtained");
                    uiThreadHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Listeners are iterated under the VSSuperTVCommunicator instance
                            // lock, the same lock the response handler takes around its listener
                            // loops.
                            synchronized (VSSuperTVCommunicator.getInstance()) {
                                for (ConnectionListener connectionListener : VSSuperTVCommunicator.connectionListenerList) {
                                    connectionListener.onConnectionProblemOccured(VSSuperTVCommunicator.PROBLEM_TYPE_STATUS_SOCKET);
                                }
                            }
                        }
                    });
                }
            }
        });
        // Called right after execute, so the one queued task still runs but nothing more can be
        // submitted to this executor.
        executorService.shutdown();
    }
}
