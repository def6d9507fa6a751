package com.welderia.supertvcommunicator;

import android.os.Handler;
import android.os.Looper;

/**
 * This a class which is extended by all the other command classes. It has the
 * default executn timeout of 15 sec.
 */
public abstract class BaseCommand {
	public enum StatusCode {VS_STATUS_TIMEOUT, VS_STATUS_ERROR};

	protected String command;
	protected Handler uiThreadHandler;
	protected int defaultTimeout;
	protected Runnable failureRunnable;

	public BaseCommand() {
		uiThreadHandler = new Handler(Looper.getMainLooper());
		// The default timeout is in milliseconds, so 15000 is 15 seconds.
		defaultTimeout = 15000;
	}

	abstract String getCommand();

	abstract void queueCommand();

	abstract void sendCommand();

	void buildCommandBody() {
	}

	public void sendToTV() {
		// Commands for a TV that is not online are silently dropped, and onFailure is not called.
		if(VSSuperTVCommunicator.selectedTV.isOnline()) {		
			// Build, queue and send happen under the queue lock, so commands are sent in the same
			// order they were queued.
			synchronized(VSSuperTVCommunicator.waitingCommands) {
				buildCommandBody();
				queueCommand();
				sendCommand();
			}
		}
	}

	public abstract void onFailure(StatusCode reason);

	public String toString() {
		return this.getCommand();
	}
}
