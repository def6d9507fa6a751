package com.welderia.supertvcommunicator;

/**
 * Definitions for Super TV response parsers. Each method turns one response from the TV into the
 * object its command hands to onResponseReady.
 */
public abstract class GenericTVResponseParser {

  abstract Object parseGetActiveChannelListResponse(String response);

  abstract Object parseGetVolumeResponse(String response);

  abstract Object parseGetProgramResponse(String response);

  abstract Object parseGetReminderListResponse(String response);

  abstract Object parseGetRecordListResponse(String response);

  abstract Object parseAddRecordResponse(String response);

  abstract Object parseAddReminderResponse(String response);

  abstract Object parseDeleteRecordResponse(String response);

  abstract Object parseDeleteReminderResponse(String response);

  abstract Object parseSetBrowserURLResponse(String response);

  abstract Object parseStartFollowTVCommand(String response);

  abstract Object parseChangeChannelInfoCommand(String response);

  abstract Object parseSetFollowTVDeviceStatusCommand(String response);

  abstract Object parseGetStateResponse(String response);

  abstract Object parseGetSpecialPortalAppsResponse(String response);
}
