// Stand-in for the wearable MessageApi (not served here): a message to a connected node of the
// in-memory watch is kept in Wearable.sentMessages; to any other node it fails.
package com.google.android.gms.wearable;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public class MessageApi {

	/**
	 * The data bytes are dropped; only the path is kept.
	 */
	public PendingResult<SendMessageResult> sendMessage(GoogleApiClient client, String nodeId,
			String path, byte[] data) {
		boolean sent = false;
		for (Node node : Wearable.connectedNodes) {
			if (node.getId().equals(nodeId)) {
				Wearable.sentMessages.add(new MessageEvent(path));
				sent = true;
				break;
			}
		}
		return new PendingResult<SendMessageResult>(new SendMessageResult(new Status(sent)));
	}

	public static class SendMessageResult {
		private final Status status;

		SendMessageResult(Status status) {
			this.status = status;
		}

		public Status getStatus() {
			return status;
		}
	}
}
