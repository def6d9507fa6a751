// Stand-in for the wearable Node (not served here): a device of the in-memory watch, by its id.
package com.google.android.gms.wearable;

public class Node {

	private final String id;

	public Node(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}
}
