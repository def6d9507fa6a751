/*
 * Bridges a paired watch and a TV: message paths arriving from the watch become TV actions, and TV
 * connection events go back to the watch as message paths. onCreate registers this service as a
 * status listener on the VSSuperTVCommunicator singleton and connects a GoogleApiClient for the
 * Wearable API, which sendMessageToWear needs. onDestroy undoes both and also removes the
 * connection listener that connectToTV adds. A "Connect" path loads the saved TV and starts a
 * connection, "Disconnect" ends it, and any other path is sent to the TV as a remote button code.
 */
package com.smart.remote.wear;

import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.wearable.MessageApi;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.NodeApi;
import com.google.android.gms.wearable.Wearable;
import com.google.android.gms.wearable.WearableListenerService;
import com.welderia.supertvcommunicator.BaseCommand;
import com.welderia.supertvcommunicator.ConnectionListener;
import com.welderia.supertvcommunicator.RemoteCommand;
import com.welderia.supertvcommunicator.StatusListener;
import com.welderia.supertvcommunicator.TV;
import com.welderia.supertvcommunicator.VSSuperTVCommunicator;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ListenerServiceFromWear extends WearableListenerService implements
		ConnectionListener, GoogleApiClient.ConnectionCallbacks,
		GoogleApiClient.OnConnectionFailedListener, StatusListener {
	private final String TAG = this.getClass().getSimpleName();
	/**
	 * Written only in onPeerConnected and logged there; sendMessageToWear picks its target from a
	 * fresh node query instead of this field.
	 */
	private String connectedNodeId;
	private GoogleApiClient googleApiClient;

	/**
	 * Message paths shared with the watch: only "Connect" and "Disconnect" are matched on incoming
	 * messages, and all the other constants are sent outward.
	 */
	private static final String MESSAGE_CONNECT = "Connect";
	private static final String MESSAGE_DISCONNECT = "Disconnect";
	private static final String MESSAGE_CONNECTION_REJECTED = "ConnectionRejected";
	private static final String MESSAGE_TV_CONNECTION_ESTABLISHED = "TVConnectionEstablished";
	private static final String MESSAGE_CONNECTION_LOST = "onConnectionProblemOccured";
	private static final String MESSAGE_HANDHELD_CONNECTION = "HandheldWearConnection";
	private static final String MESSAGE_HANDHELD_CONNECTION_LOST = "HandheldWearConnectionLost";
	private static final String MESSAGE_NO_SAVED_TV_AVAILABLE = "NoSavedTVAvailable";
	private static final String MESSAGE_MULTIPLE_CONNECTION_SUPPORTED = "MultipleConnectionSupported";
	private static final String MESSAGE_MULTIPLE_CONNECTION_NOT_SUPPORTED = "MultipleConnectionNotSupported";
	private static final String MESSAGE_TV_CONNECTION_LOST = "TVConnectionLost";

	@Override
	public void onCreate() {
		super.onCreate();
		Log.d(TAG, "onCreate");
		VSSuperTVCommunicator.getInstance().addStatusListener(this);
		// The client must be built before connect is called on it, and sendMessageToWear depends
		// on it.
		initGoogleApiClient();
		googleApiClient.connect();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.d(TAG, "onDestroy");
		VSSuperTVCommunicator.getInstance().removeStatusListener(this);
		VSSuperTVCommunicator.getInstance().removeConnectionListener(this);
		googleApiClient.disconnect();
	}

	@Override
	public void onConnected(Bundle arg0) {
		Log.d(TAG, "onConnected");
	}

	@Override
	public void onConnectionSuspended(int cause) {
		Log.d(TAG, "onConnectionSuspended");
	}

	@Override
	public void onConnectionFailed(ConnectionResult result) {
		Log.d(TAG, "onConnectionFailed");
	}

	@Override
	public void onConnectedNodes(List<Node> arg0) {
		super.onConnectedNodes(arg0);
		Log.d(TAG, "onConnectedNodes");
	}

	@Override
	public void onPeerConnected(Node peer) {
		super.onPeerConnected(peer);
		connectedNodeId = peer.getId();
		sendMessageToWear(MESSAGE_HANDHELD_CONNECTION);
		Log.d(TAG, "onPeerConnected nodeId = " + connectedNodeId);

	}

	@Override
	public void onPeerDisconnected(Node peer) {
		super.onPeerDisconnected(peer);
		// If the node query in sendMessageToWear finds no connected node, this message is simply
		// not sent.
		sendMessageToWear(MESSAGE_HANDHELD_CONNECTION_LOST);
	}

	@Override
	public void onMessageReceived(MessageEvent messageEvent) {
		super.onMessageReceived(messageEvent);

		// The whole message is carried in the path; the payload bytes are never read.
		String message = messageEvent.getPath();

		Log.d(TAG, "onMessageReceived in mobile. Message from wear = " + message);

		// Only the exact paths "Connect" and "Disconnect" are commands; every other path, unknown
		// ones included, is passed to the TV as a button code.
		if (message.equals(MESSAGE_CONNECT)) {
			connectToTV();
		} else if (message.equals(MESSAGE_DISCONNECT)) {
			disconnectFromTV();
		} else {
			sendRemoteButtonCodeToTV(message);
		}

	}

	/**
	 * Posted to the main thread by ConnectionEstablisher once the socket connects; the watch gets
	 * two messages, the connection first and then whether the TV accepts more than one connection.
	 */
	@Override
	public void onConnectionEstablished() {
		Log.d(TAG, "onConnectionEstablished");
		sendMessageToWear(MESSAGE_TV_CONNECTION_ESTABLISHED);

		// getTV() is expected to be non-null here because connectToTV sets the TV before it starts
		// the connection.
		boolean multipleConnectionsSupported = VSSuperTVCommunicator
				.getInstance().getTV().supportsMultipleConnections();

		sendMessageToWear(multipleConnectionsSupported ? MESSAGE_MULTIPLE_CONNECTION_SUPPORTED
				: MESSAGE_MULTIPLE_CONNECTION_NOT_SUPPORTED);

	}

	@Override
	public void onTouchpadConnectionEstablished() {
		Log.d(TAG, "onTouchpadConnectionEstablished");
	}

	/**
	 * ConnectionEstablisher reports PROBLEM_TYPE_STATUS_SOCKET here when the host is unknown or
	 * the connect fails; the type is only logged, and the watch gets the same message whatever the
	 * type.
	 */
	@Override
	public void onConnectionProblemOccured(int problemType) {
		sendMessageToWear(MESSAGE_CONNECTION_LOST);
		Log.d(TAG, "onConnectionProblemOccured problemType = " + problemType);

	}

	/**
	 * Builds the client but does not connect it; onCreate connects it, and the connection
	 * callbacks in this class only log.
	 */
	private void initGoogleApiClient() {
		Log.d(TAG, "initGoogleApiClient");
		googleApiClient = new GoogleApiClient.Builder(this)
				.addApi(Wearable.API)
				.addConnectionCallbacks(ListenerServiceFromWear.this)
				.addOnConnectionFailedListener(ListenerServiceFromWear.this)
				.build();

	}

	private void connectToTV() {

		// When isTCPConnectionAvailable() is false, nothing is started and the watch is told the
		// request was rejected.
		if (isEligibleToConnect()) {
			Log.d(TAG, "eligible to connect");
			TV tv = VSSuperTVCommunicator.getSavedTV(this);

			if (tv == null) {
				Log.d(TAG, "There is no saved TV to send commands");
				sendMessageToWear(MESSAGE_NO_SAVED_TV_AVAILABLE);
			} else {
				Log.d(TAG, "Trying to connect to " + tv.toString());
				// The TV is marked online because BaseCommand.sendToTV drops every command while
				// the selected TV is offline.
				tv.setOnline(true);
				// The order matters: the communicator gets its context and TV first, and this
				// listener is added before startConnection so that the established or problem
				// callback reaches it.
				VSSuperTVCommunicator.getInstance().init(this);
				VSSuperTVCommunicator.getInstance().setTV(tv);
				VSSuperTVCommunicator.getInstance().addConnectionListener(this);
				VSSuperTVCommunicator.getInstance().startConnection();
				Log.d(TAG, "wearListener startConnection end");
			}
		} else {
			Log.d(TAG, "Not eligible to connect. Handheld is active");
			sendMessageToWear(MESSAGE_CONNECTION_REJECTED);
		}

	}

	/**
	 * The watch is not told about this disconnect, and this service stays a connection listener
	 * until onDestroy.
	 */
	private void disconnectFromTV() {
		VSSuperTVCommunicator.getInstance().endConnection();
		VSSuperTVCommunicator.getInstance().doCleanup();
	}

	private boolean isEligibleToConnect() {
		return VSSuperTVCommunicator.getInstance().isTCPConnectionAvailable();
	}

	/**
	 * If the communicator has no TV, for example after the phone app has closed, the saved TV is
	 * loaded, marked online and set without starting a connection. With no saved TV either, the
	 * code is dropped and the watch is not told.
	 */
	private void sendRemoteButtonCodeToTV(String code) {

		boolean canSendCommand = false;
		Log.d(TAG, "sendRemoteButtonCodeToTV");
		TV tv = VSSuperTVCommunicator.getInstance().getTV();

		if (tv == null) {
			Log.d(TAG,
					"TV is null in sendRemoteButtonCodeToTV. Handheld might have been closed.");
			tv = VSSuperTVCommunicator.getSavedTV(this);

			if (tv != null) {
				Log.d(TAG, "Getting saved TV");
				tv.setOnline(true);
				VSSuperTVCommunicator.getInstance().setTV(tv);
				canSendCommand = true;

			} else {
				Log.d(TAG, "Saved TV is not available");
			}
		} else {
			canSendCommand = true;
		}

		if (canSendCommand) {
			// onFailure is empty, so a timeout or error on the button command is neither logged
			// nor reported to the watch.
			new RemoteCommand(code) {

				@Override
				public void onFailure(BaseCommand.StatusCode statusCode) {

				}
			}.sendToTV();

		}

	}

	/**
	 * Runs the node query and the send on a background thread, because await() blocks until the
	 * connected nodes are known.
	 */
	private void sendMessageToWear(final String message) {
		Log.d(TAG, "sendMessageToWear from mobile. message = " + message);
		// A new executor is created for each message and shut down once it has sent it.
		ExecutorService executorService = Executors
				.newSingleThreadExecutor();

		executorService.execute(new Runnable() {
			@Override
			public void run() {
				// retrieve connected nodes list
				NodeApi.GetConnectedNodesResult nodes = Wearable.NodeApi
						.getConnectedNodes(googleApiClient).await();

				String nodeId = null;
				// Keeps the id of the last node in the list, so with two nodes A and B only B
				// receives the message.
				for (Node n : nodes.getNodes()) {
					nodeId = n.getId();

				}

				Log.d(TAG, "The nodeId which will receive the message = "
						+ nodeId);
				// With no watch connected there is no node to send to.
				if (nodeId == null) {
					return;
				}

				// send message
				PendingResult<MessageApi.SendMessageResult> messageResult = Wearable.MessageApi
						.sendMessage(googleApiClient, nodeId, message, null);

				// The send result is only logged; a failed send is not retried.
				messageResult
						.setResultCallback(new ResultCallback<MessageApi.SendMessageResult>() {
							@Override
							public void onResult(
									MessageApi.SendMessageResult sendMessageResult) {
								if (!sendMessageResult.getStatus().isSuccess()) {
									Log.d(TAG, "Mobile failed sending message");
								} else {
									Log.d(TAG, "Mobile sent message successfully");
								}
							}
						});
			}
		});
		executorService.shutdown();
	}

	/**
	 * This and the other empty StatusListener callbacks ignore their events; onTVShutDown is the
	 * only status event that reaches the watch.
	 */
	@Override
	public void onKeyboardStatusReceived(TV.KeyboardState state) {

	}

	@Override
	public void onOpenBrowserStateChanged(boolean arg0) {

	}

	@Override
	public void onTVShutDown() {
		Log.d(TAG, "TV shutdown");
		// This sends "TVConnectionLost", which the watch can tell apart from the
		// "onConnectionProblemOccured" path sent on socket problems.
		sendMessageToWear(MESSAGE_TV_CONNECTION_LOST);
	}

	@Override
	public void onFollowMeTVStopped() {

	}

	@Override
	public void onPortalStateChanged(boolean arg0) {

	}

	@Override
	public void onRecordingListChanged() {
	}

	@Override
	public void onReminderListChanged() {

	}

	@Override
	public void onChannelListChanged() {

	}

}
