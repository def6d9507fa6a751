package com.welderia.supertvcommunicator;

/**
 * Changes the TV to the channel with the given number.
 */
public abstract class SetChannelCommand extends UnresponsiveCommand {

	private String channelNo;
	private String setChannelCommand;

	public SetChannelCommand(String channelNo) {
		this.channelNo = channelNo;
	}

	@Override
	String getCommand() {
		return setChannelCommand;
	}

	@Override
	void buildCommandBody() {
		setChannelCommand = VSSuperTVCommunicator.commandBuilder.buildSetChannelBody(channelNo);
	}

	@Override
	void sendCommand() {
		VSSuperTVCommunicator.commandSender.sendSetChannelCommand(this, getCommand(), channelNo);
	}
}
