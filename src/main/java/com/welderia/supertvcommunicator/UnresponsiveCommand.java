package com.welderia.supertvcommunicator;

/**
 * Represents a command which awaits no response from the TV, so nothing is queued in the
 * waiting commands. Failures, if any, are reported by the sender through onFailure.
 */
public abstract class UnresponsiveCommand extends BaseCommand {

	@Override
	void queueCommand() {
	}
}
