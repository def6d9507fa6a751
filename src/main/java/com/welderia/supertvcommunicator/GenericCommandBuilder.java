package com.welderia.supertvcommunicator;

/**
 * Definitions for Super TV message builders.
 */
public abstract class GenericCommandBuilder {
  
  /**
   * Each method returns the request body for one command; an implementation may return null for a
   * command its TV model has no body for.
   */
  abstract String buildGetStateBody();
  
  abstract String buildGetVolumeBody();
  
  abstract String buildSetVolumeBody(int volumeLvl);
  
  abstract String buildGetProgramBody();
  
  abstract String buildGetRecordListBody();
  
  /**
   * The channel, event name and timing data together describe the record to add.
   */
  abstract String buildAddRecordBody(VSChannelFromTV channel, String eventName, VSTimedObject recordData);
  
  abstract String buildDeleteRecordBody(int recordId);
  
  abstract String buildGetReminderListBody();
  
  abstract String buildAddReminderBody(VSChannelFromTV channel, String eventName, VSTimedObject reminderData);
  
  /**
   * The argument is the ID of the reminder to delete, passed straight through from the command.
   */
  abstract String buildDeleteReminderBody(int reminderId);
  
  abstract String buildRemoteCommandBody(String command);
  
  abstract String buildSetChannelBody(String channelNo);
  
  abstract String buildSetBrowserURLBody(String url);
  
  abstract String buildGetActiveChannelListBody();
  
  abstract String buildGetSpecialPortalAppsBody();
  
  abstract String buildStartFollowTVBody();
  
  abstract String buildStopFollowTVBody();
  
  abstract String buildKeyboardCommandBody(String keyboardCommandData);
  
  /**
   * Both the old and new service are sent so the TV can match the existing entry before renaming
   * it.
   */
  abstract String buildChangeChannelInfoCommandBody(int oldRsn, String oldServiceName, int newRsn, String newServiceName);
  
  /**
   * Coordinates and button are passed as given; any range rules belong to the implementation.
   */
  abstract String buildSendTouchBody(int x, int y, int button);
  
  abstract String buildEnableEcoModeBody(EnableEcoModeCommand.EcoModeParameterEnum ecoMode);
  
  abstract String buildSetFollowTVDeviceStatusBody(boolean available);

  /**
   * A value as it may stand in a quoted XML attribute: ampersands, angle brackets, both quotes and
   * line breaks are escaped, so plain text passes unchanged; null gives "null", as formatting does.
   */
  static String escapeXml(String value) {
    return String.valueOf(value).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
        .replace("'", "&apos;").replace("\"", "&quot;").replace("\n", "&#10;").replace("\r", "&#13;")
        .replace("\t", "&#9;");
  }
}
