/*
 * Asks the TV to add a reminder for a channel and program title over a time range and returns the
 * TV's result code as a String. It follows the same sequence as AddRecordCommand: sendToTV builds
 * the body through buildAddReminderBody and sends it with sendAddReminderCommand, and the reply is
 * parsed by parseAddReminderResponse before it reaches onResponseReady. Subclasses supply
 * onResponseReady and onFailure.
 */
package com.welderia.supertvcommunicator;

/**
 * This command is used for adding reminders for a channel and a for a program
 * between time intervals.
 */
public abstract class AddReminderCommand extends ResponsiveCommand {
	/**
	 * The same codes as AddRecordCommand except the two conflicting codes, which this class does
	 * not declare.
	 */
	public static final String TV_RETURN_RECORD_ERROR = "80003000";
	public static final String TV_RETURN_RECORD_INVALID_PARAMETER = "80003001";
	public static final String TV_RETURN_RECORD_TIME_ERROR = "80003002";
	public static final String TV_RETURN_RECORD_CHANNEL_NOT_EXIST = "80003003";
	public static final String TV_RETURN_RECORD_USB_NO_SPACE = "80003010";
	public static final String TV_RETURN_RECORD_USB_NEEDS_FORMAT = "80003011";
	public static final String TV_RETURN_RECORD_MAX_TIME_EXCEEDED = "80003012";
	public static final String TV_RETURN_RECORD_ALREADY_SET = "80003013";
	public static final String TV_RETURN_RECORD_CANNOT_ADDED = "80003014";
	

	public static final String TV_RETURN_ADD_OR_DELETE_RECORD_SUCCES = "80003009";
	
	public static final String TV_RETURN_REMINDER_ERROR = "80044000";
	public static final String TV_RETURN_REMINDER_INVALID_PARAMETER = "80044001";
	public static final String TV_RETURN_REMINDER_TIME_ERROR = "80044002";
	public static final String TV_RETURN_REMINDER_CHANNEL_NOT_EXIST = "80044003";
	public static final String TV_RETURN_REMINDER_MAX_NUMBER_OF_TIMER_REACHED = "80044010";
	
	
	public static final String TV_RETURN_ADD_OR_DELETE_REMINDER_SUCCES = "80044009";
	
	public static final String TV_RETURN_INTERNAL_ERROR = "-1000";
	public static final String TV_RETURN_GENERIC_ERROR = "-10000";
	
	private VSChannelFromTV channel;
	private String programTitle;
	private VSTimedObject timedObject;

	/**
	 * Null until buildCommandBody runs during sendToTV.
	 */
	private String addReminderCommand;

	public AddReminderCommand(VSChannelFromTV channel, String programTitle,
			VSTimedObject timedObject) {

		this.channel = channel;
		this.timedObject = timedObject;
		this.programTitle = programTitle;

	}

	@Override
	String getCommand() {
		return addReminderCommand;
	}

	@Override
	void buildCommandBody() {
		addReminderCommand = VSSuperTVCommunicator.commandBuilder
				.buildAddReminderBody(channel, programTitle, timedObject);

	}

	@Override
	void sendCommand() {
		VSSuperTVCommunicator.commandSender.sendAddReminderCommand(this,
				getCommand());

	}

	@Override
	Object processResponseFromTV(String response) {
		return VSSuperTVCommunicator.responseParser
				.parseAddReminderResponse(response);
	}

	/**
	 * Relies on parseAddReminderResponse returning a String; any other type would throw
	 * ClassCastException here.
	 */
	@Override
	void onGenericResponseReady(Object response) {
		onResponseReady((String) response);
	}

	public abstract void onResponseReady(String errorID);

}
