/*
 * Builds the XML request bodies for version 2 of the MB100 protocol. Each command method fills a
 * fixed XML template with single-quoted attributes through String.format under Locale.US. Record
 * and reminder bodies reuse the shared messageParser output and only rename its root tags. The
 * channel-list, portal-app, volume, program, reminder-list, record-list and state queries, plus
 * the three follow-TV commands, return null instead of a body.
 */
package com.welderia.supertvcommunicator;

import android.text.TextUtils;

import java.util.Locale;

public class MB100v2CommandBuilder extends GenericCommandBuilder {

    @Override
    String buildGetActiveChannelListBody() {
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
        String commandCodeString;
        String body;

        String xml = "<?xml version='1.0' ?><remote><key code='%s'/></remote>";

        // The incoming command code is translated through the Mapper singleton, and the mapped
        // value, not the raw code, goes into the key code attribute.
        commandCodeString = Mapper.getInstance().getValueForMessage(commandCode);
        body = String.format(Locale.US, xml, commandCodeString);
        return body;
    }

    @Override
    String buildAddRecordBody(VSChannelFromTV channel, String programName, VSTimedObject timedObject) {
        // The shared timed-object XML is generated for the selected TV, and only its rec root tag
        // is renamed to addrecord. The reminder builder below does the same with timer and
        // addtimer.
        String body;
        //Generate with the helper class the general body
        body = VSSuperTVCommunicator.messageParser.createTimedObjXML(channel, programName, timedObject, VSSuperTVCommunicator.selectedTV);
        //Replace necessary fields for MB
        body = body.replace("<rec>", "<addrecord>").replace("</rec>", "</addrecord>");
        return body;
    }

    @Override
    String buildAddReminderBody(VSChannelFromTV channel, String programName, VSTimedObject timedObject) {
        String body;
        //Generate with the helper class the general body
        body = VSSuperTVCommunicator.messageParser.createTimedObjXML(channel, programName, timedObject, VSSuperTVCommunicator.selectedTV);
        //Replace necessary fields for MB
        body = body.replace("<timer>", "<addtimer>").replace("</timer>", "</addtimer>");
        return body;
    }

    @Override
    String buildDeleteRecordBody(int recordId) {
        String xml = "<?xml version='1.0' ?><deleterecord><record id='%s'/></deleterecord>";
        // The int id goes through %s, which uses its plain decimal text, so 42 becomes record
        // id='42'.
        String body = String.format(Locale.US, xml, recordId);
        return body;
    }

    @Override
    String buildDeleteReminderBody(int reminderId) {
        String xml = "<?xml version='1.0' ?><deletetimer><timer id='%s'/></deletetimer>";

        String body = String.format(Locale.US, xml, reminderId);
        return body;
    }

    @Override
    String buildSetVolumeBody(int volumeLvl) {
        String xml = "<?xml version='1.0' ?><setvolume><volume level='%s' /></setvolume>";

        String body = String.format(Locale.US, xml, volumeLvl);
        return body;
    }

    @Override
    String buildSetChannelBody(String channelNo) {
        String xml = "<?xml version='1.0' ?><setcurrentchannel><channel rsn='%s'/></setcurrentchannel>";

        // The channel number arrives as a string and goes into the rsn attribute as passed.
        String body = String.format(Locale.US, xml, channelNo);
        return body;
    }

    @Override
    String buildSetBrowserURLBody(String url) {
        String xml = "<?xml version='1.0' ?><browserseturl><load url='%s'/></browserseturl>";

        // The URL is XML-escaped, so a quote or '&' in it stays inside the attribute.
        String body = String.format(Locale.US, xml, escapeXml(url));
        return body;
    }

    @Override
    String buildStartFollowTVBody() {
        return null;
    }

    @Override
    String buildKeyboardCommandBody(String commandCode) {
        String xml = "<?xml version='1.0' ?><keyboard><key value='%s'/></keyboard>";

        // commandCode is placed in the value attribute as it arrives.
        String body = String.format(Locale.US, xml, commandCode);
        return body;
    }

    @Override
    String buildChangeChannelInfoCommandBody(int oldRsn, String oldName, int newRsn, String newName) {
        String xml = "<?xml version='1.0' ?><changechannelinfo><old_service rsn='%s' channel_name='%s'/><new_service rsn='%s' channel_name='%s'/></changechannelinfo>";

        // Channel names are XML-escaped into single-quoted attributes.
        String body = String.format(Locale.US, xml, oldRsn, escapeXml(oldName), newRsn, escapeXml(newName));
        return body;
    }

    @Override
    String buildSendTouchBody(int x, int y, int button) {
        String xml = "<?xml version='1.0' ?><mouseevent><event_data dx='%d' dy='%d' button='%d'/></mouseevent>";

        // x and y fill the dx and dy attributes. %d under Locale.US keeps ASCII digits whatever
        // the device locale, so (10, -5, 1) gives dx='10' dy='-5' button='1'.
        String body = String.format(Locale.US, xml, x, y, button);
        return body;
    }

    @Override
    String buildEnableEcoModeBody(EnableEcoModeCommand.EcoModeParameterEnum ecoMode) {
        String xml = "<?xml version='1.0' ?><setdimmode><dim_mode dim_value='%s'/></setdimmode>";

        // The eco mode enum supplies its own text through getValue for the dim_value attribute.
        String body = String.format(Locale.US, xml, ecoMode.getValue());
        return body;
    }

    @Override
    String buildSetFollowTVDeviceStatusBody(boolean enable) {
        return null;
    }

    @Override
    String buildStopFollowTVBody() {
        return null;
    }

    /**
     * Parses commandCode as a decimal int. When MB100KeyboardSupport reports that number as
     * Arabic, the method returns its canonical decimal text, so a code such as "01575" comes back
     * as "1575". Otherwise, and for a null or empty code, the input is returned unchanged. A
     * non-numeric code makes parseInt throw NumberFormatException.
     */
    private String modifyIfArabic(String commandCode) {
        String ret = commandCode;
        System.out.println("commandCode = " + commandCode);
        if(!TextUtils.isEmpty(commandCode)) {
            int unicode = Integer.parseInt(commandCode);
            if (MB100KeyboardSupport.isPartOfArabic(unicode)) {
                ret = String.valueOf(unicode);
                System.out.println("commandCode now = " + ret);
            }
        }
        return ret;
    }
}
