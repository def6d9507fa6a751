package com.welderia.supertvcommunicator;

/**
 * A command which gets the Special Portal APP list available on the Supported TV.
 */
public abstract class GetSpecialPortalAppsCommand extends ResponsiveCommand {
  /**
   * Built on demand by buildCommandBody; null until then.
   */
  private String getSpecialPortalAppsCommand;
  
  @Override
  String getCommand() {
    return getSpecialPortalAppsCommand;
  }

  @Override
  void buildCommandBody() {
    getSpecialPortalAppsCommand = VSSuperTVCommunicator.commandBuilder.buildGetSpecialPortalAppsBody();
  }

  @Override
  void sendCommand() {
    VSSuperTVCommunicator.commandSender.sendGetSpecialPortalAppsCommand(this, getCommand());
  }

  @Override
  Object processResponseFromTV(String response) {
    return VSSuperTVCommunicator.responseParser.parseGetSpecialPortalAppsResponse(response);
  }

  @Override
  void onGenericResponseReady(Object object) {
    // The parser must return a String or null; the raw string is handed to the callback without
    // further parsing.
    onResponseReady((String) object);
  }

  /**
   * Override this method to get notified when the response is ready.
   * 
   * @param portalApps - string containing the special portals.
   */
  public abstract void onResponseReady(String portalApps);
}
