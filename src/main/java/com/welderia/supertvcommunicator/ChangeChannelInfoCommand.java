package com.welderia.supertvcommunicator;

/**
 * This command class is used for changing the channel name or number and
 * returns the result which can be one of the template String in the following
 * order :
 * <channel_information_is_changed='1'/> --> Channel name has been successfully changed.
 * <channel_information_is_changed='2'/> --> Channel number has been successfully changed.
 * <channel_information_is_changed='3'/> --> Both of channel number and name are changed.
 * <channel_information_is_changed='4'/> --> Channel number which user selected exists.
 * <channel_information_is_changed='5'/> --> TV can't set this number because this number is reserved.
 * <channel_information_is_changed='6'/> --> TV can't set this number because it's too high number.
 * <channel_information_is_changed='7'/> --> Change of channel information is not allowed.
 * <channel_information_is_changed='8'/> --> Change of channel information was not successful.
 */
public abstract class ChangeChannelInfoCommand extends ResponsiveCommand {
	/**
	 * Codes 1 to 3 mean success and 4 to 8 mean rejection; code 0, which the class comment does
	 * not list, means an invalid parameter.
	 */
	public static final String TV_RETURN_CHANNEL_EDIT_NAME_CHANGED = "<channel_information_is_changed='1'/>";
	public static final String TV_RETURN_CHANNEL_EDIT_NUMBER_CHANGED = "<channel_information_is_changed='2'/>";
	public static final String TV_RETURN_CHANNEL_EDIT_NAME_NUMBER_CHANGED = "<channel_information_is_changed='3'/>";
	public static final String TV_RETURN_CHANNEL_EDIT_NUMBER_EXIST = "<channel_information_is_changed='4'/>";
	public static final String TV_RETURN_CHANNEL_EDIT_RESERVED_NUMBER = "<channel_information_is_changed='5'/>";
	public static final String TV_RETURN_CHANNEL_EDIT_MAX_CHANNEL_NUMBER_PASSED = "<channel_information_is_changed='6'/>";
	public static final String TV_RETURN_CHANNEL_EDIT_IS_NOT_ALLOWED = "<channel_information_is_changed='7'/>";
	public static final String TV_RETURN_CHANNEL_EDIT_INVALID_PARAMETER = "<channel_information_is_changed='0'/>";
	public static final String TV_RETURN_CHANNEL_EDIT_UNSUCCESSFUL = "<channel_information_is_changed='8'/>";

	private String changeChannelInfoCommand;
	private String oldName;
	private String newName;
	private int oldRsn;
	private int newRsn;

	/**
	 * An "Rsn" is a channel number; the old values identify the channel to change and the new
	 * values are what the TV applies.
	 */
	public ChangeChannelInfoCommand(int oldRsn, String oldName, int newRsn,
			String newName) {
		this.oldRsn = oldRsn;
		this.oldName = oldName;
		this.newRsn = newRsn;
		this.newName = newName;
	}

	@Override
	String getCommand() {
		return changeChannelInfoCommand;
	}

	@Override
	void buildCommandBody() {
		changeChannelInfoCommand = VSSuperTVCommunicator.commandBuilder
				.buildChangeChannelInfoCommandBody(oldRsn, oldName, newRsn,
						newName);
	}

	@Override
	void sendCommand() {
		VSSuperTVCommunicator.commandSender.sendChangeChannelInfoCommand(this,
				getCommand());
	}

	@Override
	Object processResponseFromTV(String response) {
		return VSSuperTVCommunicator.responseParser
				.parseChangeChannelInfoCommand(response);
	}

	@Override
	void onGenericResponseReady(Object response) {
		// The cast expects the parser to return one of the TV_RETURN_CHANNEL_EDIT strings.
		onResponseReady((String) response);
	}

	public abstract void onResponseReady(String response);

}
