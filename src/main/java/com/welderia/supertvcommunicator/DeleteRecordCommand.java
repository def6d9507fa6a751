/*
 * Asks the TV to delete a recording by its id and reports whether it was deleted. sendToTV builds
 * the body from the id, and commandSender sends it; the reply is parsed by
 * parseDeleteRecordResponse and unboxed to a boolean for onResponseReady.
 */
package com.welderia.supertvcommunicator;

/**
 * This command is used for deleting records by recordID.
 */
public abstract class DeleteRecordCommand extends ResponsiveCommand {
	private int recordID;
	private String deleteRecordCommand;

	public DeleteRecordCommand(int recordID) {
		this.recordID = recordID;
	}

	@Override
	String getCommand() {
		return deleteRecordCommand;
	}

	@Override
	void buildCommandBody() {
		deleteRecordCommand = VSSuperTVCommunicator.commandBuilder
				.buildDeleteRecordBody(recordID);
	}

	@Override
	void sendCommand() {
		VSSuperTVCommunicator.commandSender.sendDeleteRecordCommand(this,
				getCommand());
	}

	@Override
	Object processResponseFromTV(String response) {
		return VSSuperTVCommunicator.responseParser
				.parseDeleteRecordResponse(response);
	}

	@Override
	void onGenericResponseReady(Object response) {
		// Expects the parser to return a Boolean; a null result would throw NullPointerException
		// when unboxed.
		onResponseReady(((Boolean) response).booleanValue());
	}

	public abstract void onResponseReady(boolean isDeleted);
}
