package com.welderia.supertvcommunicator;

/**
 * Represents a command which waits for a response from the TV. If the response 
 * is not received within the command's timeout, it's considered as failed and 
 * onFailure is called with {@link BaseCommand.StatusCode#VS_STATUS_TIMEOUT}. 
 * 
 */
public abstract class ResponsiveCommand extends BaseCommand {
	
	@Override
	void queueCommand() {
		VSSuperTVCommunicator.waitingCommands.add(this);
	}
	
	@Override
	public void sendToTV() {
		// The countdown is started while waitingCommands is locked, so a response matched under
		// the same lock sees the failure runnable already posted.
		synchronized(VSSuperTVCommunicator.waitingCommands){
			startCountdown();
		}
		super.sendToTV();
	}

	abstract Object processResponseFromTV(String response);

	void onTVResponded(String responseFromTV) {
		// Cancels the timeout before parsing so a late timer cannot report failure after a
		// response has arrived.
		removeCountdown();
		
		final Object result = processResponseFromTV(responseFromTV);
		
		uiThreadHandler.post(new Runnable() {
			public void run() {
				onGenericResponseReady(result);
			}
		});	
	}
	
	private void removeCountdown() {
		uiThreadHandler.removeCallbacks(failureRunnable);
	}

	private void startCountdown() {
		
		failureRunnable = new Runnable() {
			public void run() {
				// Removing the command from the waiting list first keeps a late response from
				// being handed to a command that has already failed.
				VSSuperTVCommunicator.waitingCommands.remove(ResponsiveCommand.this);
				uiThreadHandler.post(new Runnable() {
					public void run() {
						onFailure(BaseCommand.StatusCode.VS_STATUS_TIMEOUT);
					}
				});
			}
		}; 
		
		// defaultTimeout is in milliseconds; subclasses may set it in their constructor before
		// sending.
		uiThreadHandler.postDelayed(failureRunnable, defaultTimeout);
	}

	abstract void onGenericResponseReady(Object object);
		
}
