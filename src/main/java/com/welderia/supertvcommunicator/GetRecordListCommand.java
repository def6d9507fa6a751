package com.welderia.supertvcommunicator;

import java.util.ArrayList;

/**
 * A command which returns the complete list of recordsFromTV on the TV.
 */
public abstract class GetRecordListCommand extends ResponsiveCommand {

  /**
   * Built on demand by buildCommandBody; null until then.
   */
  private String getRecordListCommand;

  @Override
  String getCommand() {
    return getRecordListCommand;
  }

  @Override
  void buildCommandBody() {
    getRecordListCommand = VSSuperTVCommunicator.commandBuilder.buildGetRecordListBody();
  }

  @Override
  void sendCommand() {
    VSSuperTVCommunicator.commandSender.sendGetRecordListCommand(this, getCommand());
  }

  @Override
  Object processResponseFromTV(String response) {
    return VSSuperTVCommunicator.responseParser.parseGetRecordListResponse(response);
  }

  @Override
  void onGenericResponseReady(Object object) {
    // Unchecked cast; the list elements are only type-checked when the callback reads them.
    onResponseReady((ArrayList<VSRecordFromTV>) object);
  }

  /**
   * Override this method to get notified when the response is ready.
   * 
   * @param records - List of {@link VSRecordFromTV}
   */
  public abstract void onResponseReady(ArrayList<VSRecordFromTV> records);
}
