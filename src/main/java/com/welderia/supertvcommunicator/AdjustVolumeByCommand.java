package com.welderia.supertvcommunicator;

/**
 * This command is used for increasing/decreasing the current volume level of
 * the TV speakers by some value. If isGetVolumeEnabled() of TV is false, the
 * volume buttons are sent repeatedly instead.
 */
public abstract class AdjustVolumeByCommand extends UnresponsiveCommand {
	private int adjustmentValue;

	public AdjustVolumeByCommand(int adjustmentValue) {
		this.adjustmentValue = adjustmentValue;
	}

	@Override
	String getCommand() {
		return null;
	}

	@Override
	void sendCommand() {
		TV selectedTV = VSSuperTVCommunicator.getInstance().getTV();
		// selectedTV must not be null here.
		if (!selectedTV.isGetVolumeEnabled()) {
			// A value of zero sends no buttons at all; a value of -3 sends three BUTTON_VOL_DOWN
			// presses, 300 ms apart.
			String button = (adjustmentValue < 0 ? "BUTTON_VOL_DOWN"
					: "BUTTON_VOL_UP");

			for (int i = 0; i < Math.abs(adjustmentValue); i++) {
				new RemoteCommand(button) {
					@Override
					public void onFailure(StatusCode statusCode) {
					}
				}.sendToTV();
				
				try {
					// This blocks the calling thread for 300 ms times the absolute value, so large
					// values stall the caller; the wait lets go of the command queue's lock that
					// sendToTV holds, so other commands and the TV's answers go on meanwhile.
					VSSuperTVCommunicator.waitingCommands.wait(300);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

		} else {
			new GetVolumeCommand() {
				@Override
				public void onResponseReady(int volume) {
					// The new volume is not clamped; for example, 95 + 10 sends 105.
					int newVolume = volume + adjustmentValue;
					new SetVolumeCommand(newVolume) {
						@Override
						public void onFailure(StatusCode statusCode) {
						}
					}.sendToTV();
				}

				@Override
				public void onFailure(StatusCode statusCode) {
				}
			}.sendToTV();
		}
	}
}
