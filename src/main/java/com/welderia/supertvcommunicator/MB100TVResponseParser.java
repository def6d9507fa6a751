/*
 * Turns raw MB100 TV reply strings into the objects the generic parser contract expects. Simple
 * replies are handled inline by slicing strings, while channel, program, reminder and record
 * payloads go to the shared messageParser on VSSuperTVCommunicator. Most methods return null for a
 * null reply. The portal-apps parser instead writes flags onto the selected TV and returns null,
 * and the state parser falls back to the "zero" state.
 */
package com.welderia.supertvcommunicator;

import android.text.TextUtils;
import android.util.Log;

import java.io.StringReader;
import java.util.ArrayList;

public class MB100TVResponseParser extends GenericTVResponseParser {

    @Override
    Object parseGetActiveChannelListResponse(String response) {
        ArrayList<VSChannelFromTV> activeChannelList = null;

        // A null reply leaves the result null. Otherwise bare ampersands are escaped first so that
        // the message parser can read the channel payload.
        if (response != null) {
            String tempString = response.replace("&", "&amp;");

            // A reply starting with "channel_list_size = 0" yields an empty list without any
            // parsing.
            if (tempString.startsWith("channel_list_size = 0")) {
                activeChannelList = new ArrayList<VSChannelFromTV>();
            } else {
                activeChannelList = VSSuperTVCommunicator.messageParser.getActiveChannelList(new StringReader(tempString));
            }
        }
        return activeChannelList;
    }

    @Override
    Object parseGetSpecialPortalAppsResponse(String response) {
        if (response != null && response.contains(":")) {
            // The reply is a list of name:flag pairs separated by |, and the flag is compared
            // case-insensitively with "1". For "a:1|b:0", app a is set true and app b false. Only
            // replies that contain a colon are processed.
            String[] appInfo = response.split("\\|");
            for (int i = 0; i < appInfo.length; i++) {
                String[] appNameValue = appInfo[i].split(":");
                VSSuperTVCommunicator.selectedTV.setAppValue(appNameValue[0], appNameValue[1].equalsIgnoreCase("1"));
            }
        }
        return null;
    }

    @Override
    Object parseGetVolumeResponse(String response) {
        // Keeps the text after the last '=' and strips every non-digit, so "volume = 25;" gives
        // the string "25". A null reply gives the integer 0.
        return response == null ? 0 : response.substring(response.lastIndexOf('=') + 1).replaceAll("\\D+", "");
    }

    @Override
    Object parseGetProgramResponse(String response) {
        return response == null ? null : VSSuperTVCommunicator.messageParser.getProgram(response);
    }

    @Override
    Object parseGetReminderListResponse(String response) {
        return response == null ? null : VSSuperTVCommunicator.messageParser.getReminderList(response);
    }

    @Override
    Object parseGetRecordListResponse(String response) {
        return response == null ? null : VSSuperTVCommunicator.messageParser.getRecordList(response);
    }

    @Override
    Object parseAddRecordResponse(String response) {
        // Returns the eight characters after the first single quote, so "id='12345678'" gives
        // "12345678". With no quote, indexOf returns -1 and the first eight characters are taken.
        return response == null ? null : response.substring(response.indexOf("\'") + 1, response.indexOf("\'") + 9);
    }

    @Override
    Object parseAddReminderResponse(String response) {
        return response == null ? null : response.substring(response.indexOf("\'") + 1, response.indexOf("\'") + 9);
    }

    @Override
    Object parseDeleteRecordResponse(String response) {
        // Any non-null reply counts as success.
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
            //set the stream URL
            String url = null;
            String tempUrl = response.substring(response.lastIndexOf("_url:") + 5);
            if (tempUrl.startsWith("http") || tempUrl.startsWith("rtsp")) {
                url = tempUrl;
            }
            startFollowTVResponse.streamUrl = url;

            StartFollowTVCommand.StartFollowTVErrorStatus errorStatus = null;

            // Only the exact status replies 3 to 10 and 12 map to an error. Any other reply,
            // including a URL reply, leaves errorStatus null.
            if (response.equals("followtv_started_status:3")) {
                errorStatus = StartFollowTVCommand.StartFollowTVErrorStatus.START_FAILED;
            } else if (response.equals("followtv_started_status:4")) {
                errorStatus = StartFollowTVCommand.StartFollowTVErrorStatus.ACTION_NOT_ALLOWED;
            } else if (response.equals("followtv_started_status:5")) {
                errorStatus = StartFollowTVCommand.StartFollowTVErrorStatus.RECORDING_ENCRYPTED;
            } else if (response.equals("followtv_started_status:6")) {
                errorStatus = StartFollowTVCommand.StartFollowTVErrorStatus.CHANNEL_ENCRYPTED;
            } else if (response.equals("followtv_started_status:7")) {
                errorStatus = StartFollowTVCommand.StartFollowTVErrorStatus.WEB_BROWSER_RUNNING;
            } else if (response.equals("followtv_started_status:8")) {
                errorStatus = StartFollowTVCommand.StartFollowTVErrorStatus.MEDIA_PLAYER_RUNNING;
            } else if (response.equals("followtv_started_status:9")) {
                errorStatus = StartFollowTVCommand.StartFollowTVErrorStatus.UNSUPPORTED_SOURCE;
            } else if (response.equals("followtv_started_status:10")) {
                errorStatus = StartFollowTVCommand.StartFollowTVErrorStatus.FOLLOWTV_DISABLED;
            } else if (response.equals("followtv_started_status:12")) {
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
        Log.d("TVState", "response = " + response);
        if(response != null) {
            // The state name is the text between the first pair of single quotes, so "s='x'" gives
            // "x". A reply with no quote, or a null reply, falls through to the "zero" state.
            String[] responseArray = response.split("'");
            if(responseArray.length > 1) {
                Log.d("TVState", responseArray[1]);
                return MB100StatusHelper.getTVStateFromString(responseArray[1]);
            }
        }

        Log.d("TVState", "zero");
        return MB100StatusHelper.getTVStateFromString("zero");
    }
}
