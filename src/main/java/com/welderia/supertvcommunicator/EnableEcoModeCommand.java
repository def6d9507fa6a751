package com.welderia.supertvcommunicator;

/**
 * Sets the backlight dimming (eco mode) of the TV. Only TVs whose isEcoModeEnabled() is true
 * take it; for any other TV onFailure is called with VS_STATUS_ERROR.
 */
public abstract class EnableEcoModeCommand extends UnresponsiveCommand {

	public enum EcoModeParameterEnum {
		OFF(0), MINIMUM(1), MEDIUM(2), MAXIMUM(3);

		private final int value;

		EcoModeParameterEnum(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}
	}

	private EcoModeParameterEnum ecoMode;
	private String enableEcoModeCommand;

	public EnableEcoModeCommand(EcoModeParameterEnum ecoMode) {
		this.ecoMode = ecoMode;
	}

	@Override
	String getCommand() {
		return enableEcoModeCommand;
	}

	@Override
	void buildCommandBody() {
		enableEcoModeCommand = VSSuperTVCommunicator.commandBuilder.buildEnableEcoModeBody(ecoMode);
	}

	@Override
	void sendCommand() {
		if (VSSuperTVCommunicator.selectedTV.isEcoModeEnabled()) {
			VSSuperTVCommunicator.commandSender.sendEnableEcoModeCommand(this, getCommand());
		} else {
			uiThreadHandler.post(new Runnable() {
				public void run() {
					onFailure(BaseCommand.StatusCode.VS_STATUS_ERROR);
				}
			});
		}
	}
}
