package com.welderia.supertvcommunicator;

import java.util.ArrayList;

/**
 * A command which gets the complete reminders list on the TV.
 */
public abstract class GetReminderListCommand extends ResponsiveCommand {

  /**
   * Built on demand by buildCommandBody; null until then.
   */
  private String getReminderListCommand;

  @Override
  String getCommand() {
    return getReminderListCommand;
  }

  @Override
  void buildCommandBody() {
    getReminderListCommand = VSSuperTVCommunicator.commandBuilder.buildGetReminderListBody();
  }

  @Override
  void sendCommand() {
    VSSuperTVCommunicator.commandSender.sendGetReminderListCommand(this, getCommand());
  }

  @Override
  Object processResponseFromTV(String response) {
    return VSSuperTVCommunicator.responseParser.parseGetReminderListResponse(response);
  }
  
  @Override
  void onGenericResponseReady(Object object) {
    // Unchecked cast; the parser must produce an ArrayList of VSReminderFromTV.
    onResponseReady((ArrayList<VSReminderFromTV>)object);
  }

  /**
   * Override this method to get notified when the response is ready.
   * 
   * @param reminders - List of {@link VSReminderFromTV}
   */
	public abstract void onResponseReady(ArrayList<VSReminderFromTV> reminders);
}
