package com.welderia.supertvcommunicator;

/**
 * A command which gets the volume of the TV.
 */
public abstract class GetVolumeCommand extends ResponsiveCommand {

  /**
   * Built on demand by buildCommandBody; null until then.
   */
  private String getVolumeCommand;

  @Override
  String getCommand() {
    return getVolumeCommand;
  }

  @Override
  void buildCommandBody() {
    getVolumeCommand = VSSuperTVCommunicator.commandBuilder.buildGetVolumeBody();
  }

  @Override
  void sendCommand() {
    VSSuperTVCommunicator.commandSender.sendGetVolumeCommand(this, getCommand());
  }

  @Override
  Object processResponseFromTV(String response) {
    return VSSuperTVCommunicator.responseParser.parseGetVolumeResponse(response);
  }

  @Override
  void onGenericResponseReady(Object object) {
    // Goes through toString so an Integer or a numeric String both work; a null or non-numeric
    // result throws.
    onResponseReady(Integer.parseInt(object.toString()));
  }

  /**
   * Override this method to get notified when the response is ready.
   * 
   * @param volume - The volume level of the connected TV.
   */
	public abstract void onResponseReady(int volume);
}
