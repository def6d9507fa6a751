// Stand-in for the wearable NodeApi (not served here): the connected nodes are the ones the
// in-memory watch of Wearable holds.
package com.google.android.gms.wearable;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;

import java.util.ArrayList;
import java.util.List;

public class NodeApi {

	public PendingResult<GetConnectedNodesResult> getConnectedNodes(GoogleApiClient client) {
		return new PendingResult<GetConnectedNodesResult>(new GetConnectedNodesResult(
				new ArrayList<Node>(Wearable.connectedNodes)));
	}

	public static class GetConnectedNodesResult {
		private final List<Node> nodes;

		GetConnectedNodesResult(List<Node> nodes) {
			this.nodes = nodes;
		}

		public List<Node> getNodes() {
			return nodes;
		}
	}
}
