/*
 * Builds the XML request bodies for MB100 TVs, which the command classes store and hand to their
 * senders. Query bodies such as state, volume, program and the lists come back null, as do the
 * follow-TV bodies. Remote keys are first translated by the Mapper singleton. Record and reminder
 * bodies reuse the messageParser's timed-object XML and rename its root element. The rest are
 * fixed templates filled with String.format under Locale.US.
 */
package com.welderia.supertvcommunicator;

import android.text.TextUtils;

import java.util.Locale;

/**
 * MB100CommandBuilder provides the MB100 specific message builder definitions.
 */
public class MB100CommandBuilder extends GenericCommandBuilder {
  @Override
  String buildGetActiveChannelListBody() {
    // The null is stored by GetActiveChannelListCommand and passed on unchanged as the sender's
    // body.
    return null;
  }

  @Override
  String buildGetSpecialPortalAppsBody() {
    return null;
  }

  @Override
  String buildGetVolumeBody() {
    return null;
  }

  @Override
  String buildGetProgramBody() {
    return null;
  }

  @Override
  String buildGetReminderListBody() {
    return null;
  }

  @Override
  String buildGetRecordListBody() {
    return null;
  }

  @Override
  String buildGetStateBody() {
    return null;
  }

  @Override
  String buildRemoteCommandBody(String commandCode) {
    String xml;
    xml = "<?xml version=\"1.0\" ?><remote><key code=\"%s\"/></remote>";

    // If the Mapper has no value for the code and returns null, %s writes the text "null" into the
    // key attribute.
    String remoteCode = Mapper.getInstance().getValueForMessage(commandCode);
    return String.format(Locale.US, xml, remoteCode);
  }

  @Override
  String buildAddRecordBody(VSChannelFromTV selectedChannel,
                            String eventName,
                            VSTimedObject recordData) {
    // Only the exact tags "<rec>" and "</rec>" are renamed, for example "<rec>…</rec>" becomes
    // "<addrecord>…</addrecord>". XML without them passes through unchanged.
    return VSSuperTVCommunicator.messageParser.createTimedObjXML(selectedChannel, eventName, recordData, VSSuperTVCommunicator.selectedTV).replace("<rec>", "<addrecord>").replace("</rec>", "</addrecord>");
  }

  @Override
  String buildAddReminderBody(VSChannelFromTV selectedChannel,
                              String eventName, VSTimedObject reminderData) {
    return VSSuperTVCommunicator.messageParser.createTimedObjXML(selectedChannel, eventName, reminderData, VSSuperTVCommunicator.selectedTV).replace("<timer>", "<addtimer>").replace("</timer>", "</addtimer>");
  }

  @Override
  String buildDeleteRecordBody(int recordId) {
    String xml;
    xml = "<?xml version=\"1.0\" ?><deleterecord><record id='%s'/></deleterecord>";
    // %s on an int writes its decimal form, so recordId 42 gives "<record id='42'/>".
    return String.format(Locale.US, xml, recordId);
  }

  @Override
  String buildDeleteReminderBody(int reminderId) {
    String xml;
    xml = "<?xml version=\"1.0\" ?><deletetimer><timer id='%s'/></deletetimer>";
    return String.format(Locale.US, xml, reminderId);
  }

  @Override
  String buildSetVolumeBody(int volumeLvl) {
    // No range check is made, so -3 is written as level='-3'.
    String body = "<?xml version=\"1.0\" ?><setvolume><volume level='%s' /></setvolume>";
    return String.format(Locale.US, body, volumeLvl);
  }

  @Override
  String buildSetChannelBody(String channelNo) {
    // The channel number is inserted as the rsn attribute without XML escaping, so a quote in it
    // would break the attribute.
    String body = "<?xml version=\"1.0\" ?><setcurrentchannel><channel rsn='%s'/></setcurrentchannel>";
    return String.format(Locale.US, body, channelNo);
  }

  @Override
  String buildSetBrowserURLBody(String url) {
    // The URL is XML-escaped, so an apostrophe or ampersand in it stays inside the attribute.
    String body = "<?xml version=\"1.0\" ?><browserseturl><load url='%s'/></browserseturl>";
    return String.format(Locale.US, body, escapeXml(url));
  }

  @Override
  String buildStartFollowTVBody() {
    return null;
  }

  @Override
  String buildKeyboardCommandBody(String keyboardCommandData) {
    // The keyboard data is placed in the value attribute as given, without escapeXml.
    String body = "<?xml version=\"1.0\" ?><keyboard><key value='%s'/></keyboard>";
    return String.format(Locale.US, body, keyboardCommandData);
  }

  @Override
  String buildChangeChannelInfoCommandBody(int oldRsn, String oldServiceName,
                                           int newRsn, String newServiceName) {
    String body = "<?xml version=\"1.0\" ?><changechannelinfo><old_service rsn='%s' channel_name='%s'/><new_service rsn='%s' channel_name='%s'/></changechannelinfo>";
    // The service names are XML-escaped, so an apostrophe in a name stays inside the attribute.
    return String.format(Locale.US, body, oldRsn, escapeXml(oldServiceName), newRsn, escapeXml(newServiceName));
  }

  @Override
  String buildSendTouchBody(int x, int y, int button) {
    // %d with Locale.US keeps ASCII digits and a plain minus, so x=-5, y=10, button=1 gives
    // dx='-5' dy='10' button='1'.
    String body = "<?xml version=\"1.0\" ?><mouseevent><event_data dx='%d' dy='%d' button='%d'/></mouseevent>";
    return String.format(Locale.US, body, x, y, button);
  }

  @Override
  String buildEnableEcoModeBody(EnableEcoModeCommand.EcoModeParameterEnum ecoMode) {
    String body = "<?xml version=\"1.0\" ?><setdimmode><dim_mode dim_value='%s'/></setdimmode>";
    // The attribute carries the enum's getValue(), not its name. A null ecoMode throws
    // NullPointerException here.
    return String.format(Locale.US, body, ecoMode.getValue());
  }

  @Override
  String buildSetFollowTVDeviceStatusBody(boolean available) {
    return null;
  }

  @Override
  String buildStopFollowTVBody() {
    return null;
  }

  /**
   * Normalizes the key code when it belongs to the Arabic range.
   */
  private String modifyIfArabic(String commandCode) {
    String ret = commandCode;
    System.out.println("commandCode = " + commandCode);
    // A null or empty code is returned as it is, with no parsing.
    if (!TextUtils.isEmpty(commandCode)) {

      // A code that is not a decimal integer throws NumberFormatException here.
      final int unicode = Integer.parseInt(commandCode);
      if (MB100KeyboardSupport.isPartOfArabic(unicode)) {
        // Re-rendering drops leading zeros and a plus sign, so "+0065" would become "65" if the
        // code is in the range.
        ret = String.valueOf(unicode);
        System.out.println("commandCode now = " + ret);
      }
    }
    return ret;
  }
}
