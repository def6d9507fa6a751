package com.welderia.supertvcommunicator;

/**
 * Sets the volume level of the TV speakers.
 */
public abstract class SetVolumeCommand extends UnresponsiveCommand {

	private int volumeLevel;
	private String setVolumeCommand;

	public SetVolumeCommand(int volumeLevel) {
		this.volumeLevel = volumeLevel;
	}

	@Override
	String getCommand() {
		return setVolumeCommand;
	}

	@Override
	void buildCommandBody() {
		setVolumeCommand = VSSuperTVCommunicator.commandBuilder.buildSetVolumeBody(volumeLevel);
	}

	@Override
	void sendCommand() {
		VSSuperTVCommunicator.commandSender.sendSetVolumeCommand(this, getCommand());
	}
}
