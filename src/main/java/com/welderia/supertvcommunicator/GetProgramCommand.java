package com.welderia.supertvcommunicator;

/**
 * A command which gets the program of the TV that is currently
 * playing.
 */
public abstract class GetProgramCommand extends ResponsiveCommand {

  /**
   * Built on demand by buildCommandBody; null until then.
   */
  private String getProgramCommand;

  @Override
  String getCommand() {
    return getProgramCommand;
  }

  @Override
  void buildCommandBody() {
    getProgramCommand = VSSuperTVCommunicator.commandBuilder.buildGetProgramBody();
  }

  @Override
  void sendCommand() {
    VSSuperTVCommunicator.commandSender.sendGetProgramCommand(this, getCommand());
  }

  @Override
  Object processResponseFromTV(String response) {
    return VSSuperTVCommunicator.responseParser.parseGetProgramResponse(response);
  }

  @Override
  void onGenericResponseReady(Object object) {
    // The parser result must be a VSChannelFromTV or null; any other type throws
    // ClassCastException.
    onResponseReady((VSChannelFromTV)object);
  }

  /**
   * Override this method to get notified when the response is ready.
   * 
   * @param program - The {@link VSChannelFromTV} currently playing.
   */
  public abstract void onResponseReady(VSChannelFromTV program);
}
