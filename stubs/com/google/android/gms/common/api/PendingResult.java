// Stand-in for Google Play services' PendingResult (not served here): the in-memory watch answers
// at once, so the result is there when this is made.
package com.google.android.gms.common.api;

public class PendingResult<R> {

	private final R result;

	public PendingResult(R result) {
		this.result = result;
	}

	public R await() {
		return result;
	}

	/**
	 * Runs the callback at once on this thread; Play services delivers it on the main thread.
	 */
	public void setResultCallback(ResultCallback<R> callback) {
		callback.onResult(result);
	}
}
