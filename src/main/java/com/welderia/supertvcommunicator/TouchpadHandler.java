package com.welderia.supertvcommunicator;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.io.IOException;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.UnknownHostException;

class TouchpadHandler extends VSSuperTVCommunicator implements Runnable {
	private static final String TAG = "TouchpadHandler";
	private final int TOUCHPAD_PORT = 4661;
	/**
	 * A static socket shared by all handlers, guarded by the class. A new connection is made only
	 * after endTouchPadConnection resets it to null, as a failed connect does too.
	 */
	private static Socket socket;
	public static PrintWriter out;

	TouchpadHandler() {
		super();
	}

	public void run() {
		Util.logd(TAG, "Running TouchpadHandler");

		// Connecting and ending take turns on the class, so neither sees the other's half-done
		// socket.
		synchronized (TouchpadHandler.class) {
			if (socket == null) {
				String serverAddress = selectedTV.getIpAddress();

				// Assigned before connecting; a failed connect ends it again below, so a later
				// run connects anew.
				socket = new Socket();

				try {
					// Needed so the saved local port can be bound again soon after the last socket
					// closed.
					socket.setReuseAddress(true);

					SharedPreferences defaultSP = PreferenceManager
							.getDefaultSharedPreferences(context);

					// 0 means no port has been saved yet, and the system picks one.
					int localPort = defaultSP.getInt("touchpadLocalPort", 0);
					if (localPort != 0) {
						SocketAddress localAddress = new InetSocketAddress(
								localPort);
						socket.bind(localAddress);
					}

					// A 5 second connect timeout on port 4661.
					socket.connect(new InetSocketAddress(InetAddress
							.getByName(serverAddress), TOUCHPAD_PORT), CONNECTION_START_TIMEOUT);

					// Autoflush is on, so each println is sent right away.
					out = new PrintWriter(socket.getOutputStream(), true);

					/* Save the local port so the next connection can bind to it. */
					saveTouchpadLocalPort(socket.getLocalPort());

					// Locks the singleton while iterating so the listener list is not changed during
					// the loop. The callbacks themselves run later on the UI thread.
					synchronized (getInstance()) {
						for (final ConnectionListener l : connectionListenerList) {
							uiThreadHandler.post(new Runnable() {
								@Override
								public void run() {
									l.onTouchpadConnectionEstablished();
								}
							});
						}
					}
				} catch (UnknownHostException e) {
					Util.logd(TAG,
							"UnknownHostException during establishing touchpad connection");
					e.printStackTrace();
					connectFailed();
				} catch (IOException e) {
					Util.logd(TAG,
							"IOException during establishing touchpad connection");
					e.printStackTrace();
					connectFailed();
				}
			}
		}
	}

	/** Ends the failed connection, so a later run connects anew, and tells the listeners. */
	private void connectFailed() {
		endTouchPadConnection();
		synchronized (getInstance()) {
			for (final ConnectionListener l : connectionListenerList) {
				uiThreadHandler.post(new Runnable() {
					@Override
					public void run() {
						l.onConnectionProblemOccured(PROBLEM_TYPE_TCP_SOCKET);
					}
				});
			}
		}
	}

	public static synchronized void endTouchPadConnection() {
		if (socket != null) {
			try {
				socket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			socket = null;
		}
	}

}
