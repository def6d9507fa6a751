/*
 * Asks the TV to start following and waits for its reply. responseParser turns the reply into a
 * StartFollowTVResponse, which is handed to onResponseReady. The request body takes no parameters.
 */
package com.welderia.supertvcommunicator;

public abstract class StartFollowTVCommand extends ResponsiveCommand {
	private String startFollowTVCommand;
	
	public StartFollowTVCommand() {
		super();
	}
	
	@Override
	String getCommand() {
		return startFollowTVCommand;
	}

	@Override
	void buildCommandBody() {
	    startFollowTVCommand = VSSuperTVCommunicator.commandBuilder.buildStartFollowTVBody();
	}

	@Override
	void sendCommand() {
		VSSuperTVCommunicator.commandSender.sendStartFollowTVCommand(this, getCommand());
	}

	@Override
	Object processResponseFromTV(String response) {
		return VSSuperTVCommunicator.responseParser.parseStartFollowTVCommand(response); 
	}
	
	@Override
	void onGenericResponseReady(Object object) {
		onResponseReady((StartFollowTVResponse) object);
	}

	protected abstract void onResponseReady(StartFollowTVResponse response);
	
	/**
	 * A plain holder with public fields and no logic, so both fields stay null until something
	 * assigns them.
	 */
	public static class StartFollowTVResponse 
	{
		public StartFollowTVErrorStatus errorStatus;
		public String streamUrl;
	}
	
	/**
	 * The failure reasons that errorStatus can hold.
	 */
	public enum StartFollowTVErrorStatus
	{
		WEB_BROWSER_RUNNING, CHANNEL_ENCRYPTED, FOLLOWTV_DISABLED, FOLLOWTV_STOPPED,
		DLNA_DISABLED, NO_USB_CONNECTED, DVR_MODULE_ERROR, CHANNEL_HD, NO_USB_SPACE,
		USB_NEEDS_FORMAT, DUAL_VIEW_ACTIVE, FOLLOW_TV_RTSP_HD_CONTENT, START_FAILED, ACTION_NOT_ALLOWED,
		RECORDING_ENCRYPTED, MEDIA_PLAYER_RUNNING, UNSUPPORTED_SOURCE
	}
}
