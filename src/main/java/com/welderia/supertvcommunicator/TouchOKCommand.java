/*
 * Sends the selected TV's touch-OK button code as a touch at 0,0 and routes its failures to this
 * command; with no TV selected nothing is sent.
 */
package com.welderia.supertvcommunicator;

public abstract class TouchOKCommand extends UnresponsiveCommand {

	@Override
	String getCommand() {
		return null;
	}

	@Override
	void sendCommand() {
		TV tv=VSSuperTVCommunicator.getInstance().getTV();
		if (tv!=null) {
			TouchCommand touchCommand=new TouchCommand(0, 0, tv.getTouchOKButtonCode()) {
				
				@Override
				public void onFailure(BaseCommand.StatusCode statusCode) {
					TouchOKCommand.this.onFailure(statusCode);
				}
			};
			touchCommand.sendToTV();
		}
	}
	
}
