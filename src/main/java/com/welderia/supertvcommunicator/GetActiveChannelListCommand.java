package com.welderia.supertvcommunicator;

import java.util.ArrayList;

/**
 * A command which gets the complete channel list on the TV.
 */
public abstract class GetActiveChannelListCommand extends ResponsiveCommand {

  /**
   * Built on demand by buildCommandBody; null until then.
   */
  private String getActiveChannelListCommand;

  public GetActiveChannelListCommand() {
    // A full channel list can take much longer than other requests, so the timeout is raised to 45
    // seconds.
    defaultTimeout = 45 * 1000;
  }
  
  @Override
  String getCommand() {
    return getActiveChannelListCommand;
  }

  @Override
  void buildCommandBody() {
    getActiveChannelListCommand = VSSuperTVCommunicator.commandBuilder.buildGetActiveChannelListBody();
  }

  @Override
  void sendCommand() {
    VSSuperTVCommunicator.commandSender.sendGetActiveChannelListCommand(this, getCommand());
  }

  @Override
  Object processResponseFromTV(String response) {
    return VSSuperTVCommunicator.responseParser.parseGetActiveChannelListResponse(response);
  }

  @Override
  void onGenericResponseReady(Object object) {
    // Unchecked cast; the parser must return an ArrayList of VSChannelFromTV or a
    // ClassCastException occurs when the callback reads an element.
    onResponseReady((ArrayList<VSChannelFromTV>)object);
  }

  /**
   * Override this method to get notified when the response is ready.
   * 
   * @param channels - List of {@link VSChannelFromTV}
   */
  public abstract void onResponseReady(ArrayList<VSChannelFromTV> channels);
}
