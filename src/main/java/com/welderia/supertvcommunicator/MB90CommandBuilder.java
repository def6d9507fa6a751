/*
 * Builds the text bodies for MB90 TV commands. Most are an upper-case keyword with an argument,
 * many ending in " \n", with record and timer data passed as embedded XML and touch input as a
 * JSON object. Remote codes go through Mapper, and text placed in XML attributes is escaped with
 * escapeXml.
 */
package com.welderia.supertvcommunicator;

import java.util.Locale;

public class MB90CommandBuilder extends GenericCommandBuilder {
    @Override
    String buildGetActiveChannelListBody() {
        return "GETINFO ACTIVECHANNELLIST \n";
    }

    @Override
    String buildGetSpecialPortalAppsBody() {
        return "GETSPECIALPORTALAPPS \n";
    }

    @Override
    String buildGetVolumeBody() {
        // Unlike most bodies here, GETVOLUME and VOLUME have no trailing newline.
        return "GETVOLUME";
    }

    @Override
    String buildGetProgramBody() {
        return "GETINFO PROGRAM \n";
    }

    @Override
    String buildGetReminderListBody() {
        return "GETINFO TIMER_LIST \n";
    }

    @Override
    String buildGetRecordListBody() {
        return "GETINFO RECORD_LIST \n";
    }

    @Override
    String buildRemoteCommandBody(String commandCode) {
        // When Mapper has a value for the code, that value replaces it; otherwise the code is sent
        // as it came.
        String mappedValue = Mapper.getInstance().getValueForMessage(commandCode);
        if (mappedValue == null)
            mappedValue = commandCode;

        return mappedValue;
    }

    @Override
    String buildAddRecordBody(VSChannelFromTV channel, String programTitle, VSTimedObject timedObject){
        // The timed-object XML comes from the shared message parser, shaped for the selected TV.
        String xml = VSSuperTVCommunicator.messageParser.createTimedObjXML(channel, programTitle, timedObject, VSSuperTVCommunicator.selectedTV );
        String addRecordCommand = "ADD_RECORD " + xml + " \n";
        return addRecordCommand;
    }

    @Override
    String buildAddReminderBody(VSChannelFromTV channel, String programTitle, VSTimedObject timedObject){
        String xml = VSSuperTVCommunicator.messageParser.createTimedObjXML(channel, programTitle, timedObject, VSSuperTVCommunicator.selectedTV );
        // There are two spaces after ADD_TIMER, as after DELETE_RECORD and DELETE_TIMER, while
        // ADD_RECORD has one.
        String addReminderCommand = "ADD_TIMER  " + xml + " \n";
        return addReminderCommand;
    }

    @Override
    String buildDeleteRecordBody(int recordId){
        // Example: recordId 42 gives "DELETE_RECORD  <record id='42'/> \n".
        String xml = "<record id='" + recordId +"'/>";
        String deleteRecordCommand = "DELETE_RECORD  " + xml + " \n";
        return deleteRecordCommand;
    }

    @Override
    String buildDeleteReminderBody(int reminderId){
        String xml = "<timer id='" + reminderId +"'/>";
        String deleteReminderCommand = "DELETE_TIMER  " + xml + " \n";
        return deleteReminderCommand;
    }

    @Override
    String buildSetVolumeBody(int volumeLvl){
        // Example: volumeLvl 25 gives "VOLUME 25"; the value is not range-checked here.
        String setVolumeCommand = "VOLUME " + String.valueOf(volumeLvl);
        return setVolumeCommand;
    }

    @Override
    String buildSetChannelBody(String channelNo){
        return "SETCHANNEL " + channelNo + " \n";
    }

    @Override
    String buildSetBrowserURLBody(String url){
        // The url is XML-escaped, so a quote or a line break in it stays inside the attribute.
        return "SETURL <load url='" + escapeXml(url) + "'/>\n";
    }

    @Override
    String buildStartFollowTVBody(){
        return "STARTFOLLOWTV\n";
    }

    @Override
    String buildKeyboardCommandBody(String commandCode) {
        // Keyboard codes are sent as given, without the Mapper lookup used for remote codes.
        return commandCode;
    }

    @Override
    String buildChangeChannelInfoCommandBody(int oldRsn, String oldName, int newRsn, String newName) {
        String xmlBody = "CHANGECHANNELINFO <editchannel>" +
                "<old_service rsn='%d' channel_name='%s'/>" +
                "<new_service rsn='%d' channel_name='%s'/>" +
                "</editchannel>";
        // Locale.US keeps the %d numbers in ASCII digits whatever the device locale is; names are
        // XML-escaped.
        return String.format(Locale.US, xmlBody, oldRsn, escapeXml(oldName), newRsn, escapeXml(newName));
    }

    @Override
    String buildSendTouchBody(int dx, int dy, int buttons) {
        String commandBody = "{ \"type\":\"mouseevent\", \"source\":\"touchpad\", \"dx\":%d, \"dy\":%d, \"dz\":0, \"buttons\":%d }";
        // Example: dx 3, dy -2, buttons 1 give "dx":3, "dy":-2, "dz":0, "buttons":1 in the JSON;
        // dz is always 0 and Locale.US keeps the digits ASCII.
        return String.format(Locale.US, commandBody, dx, dy, buttons);
    }

    @Override
    String buildEnableEcoModeBody(EnableEcoModeCommand.EcoModeParameterEnum ecoMode) {
        // The keyword is followed by the enum's own value.
        return "BACKLIGHTDIM " + ecoMode.getValue();
    }

    @Override
    String buildSetFollowTVDeviceStatusBody(boolean enable) {
        // Example: true gives "SETFOLLOWTVDEVICESTATUS 1\n", and false gives the same with 0.
        return "SETFOLLOWTVDEVICESTATUS " + (enable? "1" : "0" )+ "\n";
    }

    @Override
    String buildStopFollowTVBody() {
        return null;
    }

    @Override
    String buildGetStateBody() {
        return null;
    }
}
