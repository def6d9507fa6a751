package com.welderia.supertvcommunicator;

/**
 * Sends keyboard data (a key code or a character's code) to the TV's keyboard.
 */
public abstract class KeyboardCommand extends UnresponsiveCommand {

	private String keyboardCommandData;
	private String keyboardCommand;

	public KeyboardCommand(String keyboardCommandData) {
		this.keyboardCommandData = keyboardCommandData;
	}

	@Override
	String getCommand() {
		return keyboardCommand;
	}

	@Override
	void buildCommandBody() {
		keyboardCommand = VSSuperTVCommunicator.commandBuilder.buildKeyboardCommandBody(keyboardCommandData);
	}

	@Override
	void sendCommand() {
		VSSuperTVCommunicator.commandSender.sendKeyboardCommand(this, getCommand());
	}
}
