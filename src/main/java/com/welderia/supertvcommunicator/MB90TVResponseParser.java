/*
 * Turns MB90 reply lines into the result objects each command expects, with one method per command
 * kind. XML-style lists are handed to VSSuperTVCommunicator.messageParser, while short text
 * replies are parsed here. Several methods return the raw line unchanged. The portal-apps parser
 * stores its result on selectedTV instead of returning it.
 */
package com.welderia.supertvcommunicator;

import android.text.TextUtils;

import java.io.StringReader;
import java.util.ArrayList;

public class MB90TVResponseParser extends GenericTVResponseParser {

    @Override
    Object parseGetActiveChannelListResponse(String response) {
        ArrayList<VSChannelFromTV> channelList = null;
        if (response != null) {
            // Bare ampersands are escaped before XML parsing. Text that already contains "&amp;"
            // becomes "&amp;amp;".
            String reformattedResponse = response.replace("&", "&amp;");
            // A zero-size reply becomes an empty list without XML parsing, while a null reply
            // stays null.
            if (reformattedResponse.startsWith("channel_list_size = 0")) {
                channelList = new ArrayList<VSChannelFromTV>();
            } else {
                StringReader sr = new StringReader(reformattedResponse);
                channelList = VSSuperTVCommunicator.messageParser.getActiveChannelList(sr);
            }
        }
        return channelList;
    }

    @Override
    Object parseGetVolumeResponse(String response) {
        // A null reply gives Integer 0; otherwise a digit-only String after the last '=', e.g.
        // "volume = 25" gives "25". With no '=' the whole line is stripped of non-digits.
        return (response == null) ? 0 : response.substring(response.lastIndexOf('=') + 1).replaceAll(
                "\\D+", "");
    }

    @Override
    Object parseGetProgramResponse(String response) {
        return (response == null) ? null : VSSuperTVCommunicator.messageParser.getProgram(response);
    }

    @Override
    Object parseGetReminderListResponse(String response) {
        System.out.println("Response = " + response);
        return VSSuperTVCommunicator.messageParser.getReminderList(response);
    }

    @Override
    Object parseGetRecordListResponse(String response) {
        return VSSuperTVCommunicator.messageParser.getRecordList(response);
    }

    @Override
    Object parseAddRecordResponse(String response) {
        // Takes the eight characters after the first quote, e.g. "added 'AB12CD34'" gives
        // "AB12CD34". The reply needs at least eight characters after that quote, or substring
        // throws. With no quote, it takes the first eight characters.
        return response.substring(response.indexOf("'") + 1, response.indexOf("'") + 9);
    }

    @Override
    Object parseAddReminderResponse(String response) {
        return response.substring(response.indexOf("'") + 1, response.indexOf("'") + 9);
    }

    @Override
    Object parseDeleteRecordResponse(String response) {
        // Any non-null reply, even an empty one, counts as success.
        return response == null ? false : true;
    }
   
    @Override
    Object parseDeleteReminderResponse(String response) {
        return response == null ? false : true;
    }

    @Override
    Object parseSetBrowserURLResponse(String response) {
        return response;
    }

    @Override
    Object parseStartFollowTVCommand(String response) {
        StartFollowTVCommand.StartFollowTVResponse startFollowTVResponse = null;
        if (!TextUtils.isEmpty(response)) {
            startFollowTVResponse = new StartFollowTVCommand.StartFollowTVResponse();
            // With no "_url:" marker, lastIndexOf gives -1 and the cut starts at index 4. For
            // example "timeshift_started_status:2" yields "shift_started_status:2", which is not
            // http or rtsp, so streamUrl is null.
            String url = response.substring(response.lastIndexOf("_url:") + 5);
            startFollowTVResponse.streamUrl = url.startsWith("http") || url.startsWith("rtsp") ? url
                    : null;
            StartFollowTVCommand.StartFollowTVErrorStatus errorStatus = null;
            // Only an exact status line sets errorStatus; status 1, unlisted codes and URL replies
            // leave it null.
            if (response.equals("timeshift_started_status:0")) {
                errorStatus = StartFollowTVCommand.StartFollowTVErrorStatus.FOLLOWTV_STOPPED;
            } else if (response.equals("timeshift_started_status:2")) {
                errorStatus = StartFollowTVCommand.StartFollowTVErrorStatus.WEB_BROWSER_RUNNING;

            } else if (response.equals("timeshift_started_status:3")) {
                errorStatus = StartFollowTVCommand.StartFollowTVErrorStatus.NO_USB_CONNECTED;
            } else if (response.equals("timeshift_started_status:4")) {
                errorStatus = StartFollowTVCommand.StartFollowTVErrorStatus.DVR_MODULE_ERROR;
            } else if (response.equals("timeshift_started_status:5")) {
                errorStatus = StartFollowTVCommand.StartFollowTVErrorStatus.FOLLOWTV_DISABLED;
            } else if (response.equals("timeshift_started_status:6")) {
                errorStatus = StartFollowTVCommand.StartFollowTVErrorStatus.DLNA_DISABLED;
            } else if (response.equals("timeshift_started_status:7")) {
                errorStatus = StartFollowTVCommand.StartFollowTVErrorStatus.CHANNEL_ENCRYPTED;
            } else if (response.equals("timeshift_started_status:8")) {
                errorStatus = StartFollowTVCommand.StartFollowTVErrorStatus.CHANNEL_HD;
            } else if (response.equals("timeshift_started_status:9")) {
                errorStatus = StartFollowTVCommand.StartFollowTVErrorStatus.NO_USB_SPACE;
            } else if (response.equals("timeshift_started_status:10")) {
                errorStatus = StartFollowTVCommand.StartFollowTVErrorStatus.USB_NEEDS_FORMAT;
            } else if (response.equals("timeshift_started_status:11")) {
                errorStatus = StartFollowTVCommand.StartFollowTVErrorStatus.DUAL_VIEW_ACTIVE;
            } else if (response.equals("timeshift_started_status:12")) {
                errorStatus = StartFollowTVCommand.StartFollowTVErrorStatus.FOLLOW_TV_RTSP_HD_CONTENT;
            }
            startFollowTVResponse.errorStatus = errorStatus;
        }
        return startFollowTVResponse;
    }

    @Override
    Object parseChangeChannelInfoCommand(String response) {
        return response;
    }

    @Override
    Object parseSetFollowTVDeviceStatusCommand(String response) {
        return response;
    }

    @Override
    Object parseGetStateResponse(String response) {
        return response;
    }

    @Override
    Object parseGetSpecialPortalAppsResponse(String response) {
        // Each entry is "name:value", and a value of "1" means enabled; a single entry has no '|'.
        // An entry without ':' throws ArrayIndexOutOfBoundsException.
        if(response != null && response.contains(":"))
        {
            // Entries look like name:value, separated by '|'
            String[] apps = response.split("\\|");
            for(int i = 0; i < apps.length; i++)
            {                
                String[] appNameValue = apps[i].split(":");
                // For example "a:1|b:0" marks app a enabled and app b disabled on the selected TV.
                VSSuperTVCommunicator.selectedTV.setAppValue(appNameValue[0], appNameValue[1].equalsIgnoreCase("1"));
            }
        }
        
        // Always null; the parsed flags are kept on selectedTV.
        return null;
    }

}
