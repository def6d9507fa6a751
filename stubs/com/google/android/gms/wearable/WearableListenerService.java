// Stand-in for the wearable WearableListenerService (not served here): the callbacks the watch
// side delivers; a run acting as the watch calls them on the service.
package com.google.android.gms.wearable;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.util.List;

public class WearableListenerService extends Service {

	/**
	 * Null here; the real service returns its binder.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	public void onConnectedNodes(List<Node> connectedNodes) {
	}

	public void onPeerConnected(Node peer) {
	}

	public void onPeerDisconnected(Node peer) {
	}

	public void onMessageReceived(MessageEvent messageEvent) {
	}
}
