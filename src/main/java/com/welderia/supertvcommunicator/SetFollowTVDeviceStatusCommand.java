/*
 * Sends an enable or disable flag to the TV as a responsive command and passes the parsed reply to
 * onResponseReady as a String. No timeout is set here, so the inherited defaultTimeout governs the
 * failure countdown.
 */
package com.welderia.supertvcommunicator;

public abstract class SetFollowTVDeviceStatusCommand extends ResponsiveCommand {

	private String setFollowTVDeviceStatusCommand;
    private boolean enable;
	
	public SetFollowTVDeviceStatusCommand(boolean enable) {
		this.enable = enable;
	}
	
	@Override
	String getCommand() {
		return setFollowTVDeviceStatusCommand;
	}

	@Override
	void buildCommandBody() {
	    setFollowTVDeviceStatusCommand = VSSuperTVCommunicator.commandBuilder.buildSetFollowTVDeviceStatusBody(this.enable);
	}

	@Override
	void sendCommand() {
		VSSuperTVCommunicator.commandSender.sendSetFollowTVDeviceStatusCommand(this, getCommand());
	}

	@Override
	Object processResponseFromTV(String response) {
		return VSSuperTVCommunicator.responseParser.parseSetFollowTVDeviceStatusCommand(response); 
	}
	@Override
	void onGenericResponseReady(Object object) {
		// The cast throws if the parser returns anything other than a String.
		onResponseReady((String) object);
	}
	
	public abstract void onResponseReady(String result);

}
