package com.welderia.supertvcommunicator;

/**
 * A command which gets the state of the TV.
 */
public abstract class GetStateCommand extends ResponsiveCommand {

  /**
   * Built on demand by buildCommandBody; null until then.
   */
  private String getStateCommand;

  @Override
  String getCommand() {
    return getStateCommand;
  }

  @Override
  void buildCommandBody() {
    getStateCommand = VSSuperTVCommunicator.commandBuilder.buildGetStateBody();
  }

  @Override
  void sendCommand() {
    VSSuperTVCommunicator.commandSender.sendGetStateCommand(this, getCommand());
  }

  @Override
  Object processResponseFromTV(String response) {
    return VSSuperTVCommunicator.responseParser.parseGetStateResponse(response);
  }

  @Override
  void onGenericResponseReady(Object object) {
    // The parser must return a TV.TVState or null.
    onResponseReady((TV.TVState)object);
  }

  /**
   * Override this method to get notified when the response is ready.
   * 
   * @param state - The current state of TV. See the list of possible states {@link TV.TVState}.
   */
	public abstract void onResponseReady(TV.TVState state);
}
