package com.welderia.supertvcommunicator;

/**
 * Sends a touchpad movement with a button value over the touchpad connection.
 */
public abstract class TouchCommand extends UnresponsiveCommand {

	private int x;
	private int y;
	private int button;
	private String touchCommand;

	public TouchCommand(int x, int y, int button) {
		this.x = x;
		this.y = y;
		this.button = button;
	}

	@Override
	String getCommand() {
		return touchCommand;
	}

	@Override
	void buildCommandBody() {
		touchCommand = VSSuperTVCommunicator.commandBuilder.buildSendTouchBody(x, y, button);
	}

	@Override
	void sendCommand() {
		VSSuperTVCommunicator.commandSender.sendSendTouchCommand(this, getCommand());
	}
}
