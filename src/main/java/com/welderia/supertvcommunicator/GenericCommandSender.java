/*
 * Declares one sender per TV command, and each command's sendCommand passes itself with the body
 * its builder made, as DeleteReminderCommand does with sendDeleteReminderCommand. Senders given a
 * ResponsiveCommand hold an object whose processResponseFromTV turns the reply text into the value
 * handed to onGenericResponseReady. The others take a plain BaseCommand. Senders only move text:
 * the body content comes from the GenericCommandBuilder in use.
 */
package com.welderia.supertvcommunicator;

/**
 * Definitions for Super TV command senders.
 */
abstract class GenericCommandSender {
  
  /**
   * With MB100CommandBuilder the body here is null, since its buildGetStateBody returns null, and
   * the same holds for the other query senders.
   */
  abstract void sendGetStateCommand(ResponsiveCommand command, String body);
  
  abstract void sendGetVolumeCommand(ResponsiveCommand command, String body);
  
  abstract void sendSetVolumeCommand(BaseCommand command, String body);
  
  abstract void sendGetProgramCommand(ResponsiveCommand command, String body);
  
  abstract void sendGetRecordListCommand(ResponsiveCommand command, String body);
  
  abstract void sendAddRecordCommand(ResponsiveCommand command, String body);
  
  abstract void sendDeleteRecordCommand(ResponsiveCommand command, String body);

  abstract void sendGetReminderListCommand(ResponsiveCommand command, String body);

  abstract void sendAddReminderCommand(ResponsiveCommand command, String body);
  
  abstract void sendDeleteReminderCommand(ResponsiveCommand command, String body);
  
  abstract void sendRemoteCommand(BaseCommand command, String body);
  
  /**
   * Besides the body, the channel number is passed separately for senders that need it outside the
   * body.
   */
  abstract void sendSetChannelCommand(BaseCommand command, String body, String channelNo);
  
  /**
   * No timeout argument is passed here, even though GetActiveChannelListCommand sets its
   * defaultTimeout to 45 seconds.
   */
  abstract void sendGetActiveChannelListCommand(ResponsiveCommand command, String body);

  /**
   * Takes the command's timeout in milliseconds on top of the body.
   */
  abstract void sendSetBrowserURLCommand(ResponsiveCommand command, String body, int timeout);
  
  abstract void sendGetSpecialPortalAppsCommand(ResponsiveCommand command, String body);
  
  abstract void sendStartFollowTVCommand(ResponsiveCommand command, String body);
  
  abstract void sendStopFollowTVCommand(BaseCommand command, String body);
  
  abstract void sendKeyboardCommand(BaseCommand command, String body);
  
  abstract void sendChangeChannelInfoCommand(ResponsiveCommand command, String body);
  
  abstract void sendSendTouchCommand(BaseCommand command, String body);
  
  abstract void sendEnableEcoModeCommand(BaseCommand command, String body);
  
  /**
   * Unlike sendStopFollowTVCommand, this one takes a ResponsiveCommand, so a reply is expected.
   */
  abstract void sendSetFollowTVDeviceStatusCommand(ResponsiveCommand command, String body);
}
