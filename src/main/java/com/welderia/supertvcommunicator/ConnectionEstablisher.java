/*
 * Opens the TCP socket to the TV on a background thread and then hands over to the response
 * handler. It uses the socket, streams, context, handler and listener list it reaches as a
 * VSSuperTVCommunicator subclass. On success it fills in and out, saves the local port, posts
 * onConnectionEstablished to every listener on the main thread and starts the response handler. On
 * any failure each listener gets onConnectionProblemOccured with PROBLEM_TYPE_STATUS_SOCKET, and
 * no handler is started.
 */
package com.welderia.supertvcommunicator;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.UnknownHostException;

/**
 * Handles establishing a TCP connection
 */
class ConnectionEstablisher extends VSSuperTVCommunicator implements Runnable {
	private String TAG = "ConnectionEstablisher";
	private String serverAddress;
	private int serverPort;

	public ConnectionEstablisher(String serverAddress, int serverPort) {
		this.serverAddress = serverAddress;
		this.serverPort = serverPort;
	}

	@Override
	public void run() {
		try {
			Util.logd(TAG, "Trying to establish connection");
			socket = new Socket();

			/* set socket reusage just in case */
			socket.setReuseAddress(true);

			/* bind to a port before connecting.
			 * we read it from shared preferences so that the same port can be used again */

			SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
			// A value of 0 means no port has been saved yet, so the socket is left unbound and
			// connect picks a local port.
			int savedLocalPort = preferences.getInt("localPort", 0);

			/* bind to the saved port only if one has been saved */
			if(savedLocalPort != 0) {
				SocketAddress socketAddress = new InetSocketAddress(savedLocalPort);
				socket.bind(socketAddress);
			}

			/* now connect */
			SocketAddress socketAddress = new InetSocketAddress(InetAddress.getByName(serverAddress), serverPort);
			// The timeout is in milliseconds; if it is exceeded, a SocketTimeoutException, which
			// is an IOException, goes to the second catch.
			socket.connect(socketAddress, CONNECTION_START_TIMEOUT);

			in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
			// Autoflush is on, so each println reaches the socket at once without an explicit
			// flush.
			out = new PrintWriter(socket.getOutputStream(), true);
			// Saves the port actually used, so a port chosen by the system on the first run is
			// bound again on the next.
			saveStatusLocalPort(socket.getLocalPort());

			// The singleton's lock is held only while the list is walked; the callbacks run later
			// on the main thread, outside the lock.
			synchronized(VSSuperTVCommunicator.getInstance()) {
				for(final ConnectionListener connectionListener : connectionListenerList) { 
					uiThreadHandler.post(new Runnable() {
						@Override
						public void run() {
							connectionListener.onConnectionEstablished();
						}
					});
				}
			}

			Util.logd(TAG, "Starting response handler");
			startResponseHandler();

		} catch (UnknownHostException e) {
			Util.logd(TAG, "Host is unknown");

			synchronized(VSSuperTVCommunicator.getInstance()) {
				for(final ConnectionListener connectionListener : connectionListenerList) { 
					uiThreadHandler.post(new Runnable() {
						@Override
						public void run() {
							connectionListener.onConnectionProblemOccured(PROBLEM_TYPE_STATUS_SOCKET);
						}
					});
				}
			}

			e.printStackTrace();

		} catch (IOException e) {
			Util.logd(TAG, "Could not connect to " + serverAddress + " with port " + serverPort);

			synchronized(VSSuperTVCommunicator.getInstance()) {
				for(final ConnectionListener connectionListener : connectionListenerList) { 
					uiThreadHandler.post(new Runnable() {
						@Override
						public void run() {
							connectionListener.onConnectionProblemOccured(PROBLEM_TYPE_STATUS_SOCKET);
						}
					});
				}
			}

			e.printStackTrace();
		}
	}
}
