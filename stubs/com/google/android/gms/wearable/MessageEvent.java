// Stand-in for the wearable MessageEvent (not served here): a message, whose path is its text.
package com.google.android.gms.wearable;

public class MessageEvent {

	private final String path;

	public MessageEvent(String path) {
		this.path = path;
	}

	public String getPath() {
		return path;
	}
}
