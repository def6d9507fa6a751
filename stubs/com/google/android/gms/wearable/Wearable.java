// Stand-in for the wearable API of Google Play services (not served here). The watch is kept in
// memory, so a run can act as the watch: it adds and removes nodes in connectedNodes, delivers
// MessageEvents to the service's callbacks, and reads what the phone sent in sentMessages.
package com.google.android.gms.wearable;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Wearable {

	public static final Object API = new Object();
	public static final NodeApi NodeApi = new NodeApi();
	public static final MessageApi MessageApi = new MessageApi();

	public static final List<Node> connectedNodes = new CopyOnWriteArrayList<Node>();
	public static final List<MessageEvent> sentMessages = new CopyOnWriteArrayList<MessageEvent>();
}
