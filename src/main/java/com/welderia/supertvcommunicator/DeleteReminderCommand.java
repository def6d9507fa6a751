package com.welderia.supertvcommunicator;

/**
 * A command which delete the reminder with the given ID on the TV.
 */
public abstract class DeleteReminderCommand extends ResponsiveCommand {

  private int            reminderID;
  private String         deleteReminderCommand;

  /**
   * @param reminderID The ID of the reminder
   *          to be deleted
   */
  public DeleteReminderCommand(int reminderID) {
    // Only the ID is kept here; the request body is not built until buildCommandBody runs, so
    // getCommand returns null before that.
    this.reminderID = reminderID;
  }

  @Override
  String getCommand() {
    return deleteReminderCommand;
  }

  @Override
  void buildCommandBody() {
    // The body is built from the shared static builder, so it follows whichever builder is
    // installed when this runs, not when the command was created.
    deleteReminderCommand =
      VSSuperTVCommunicator.commandBuilder.buildDeleteReminderBody(reminderID);
  }

  @Override
  void sendCommand() {
    VSSuperTVCommunicator.commandSender.sendDeleteReminderCommand(this, getCommand());
  }

  @Override
  Object processResponseFromTV(String response) {
    return VSSuperTVCommunicator.responseParser.parseDeleteReminderResponse(response);
  }
  
  @Override
  void onGenericResponseReady(Object object) {
    // The parser result must be a Boolean; a null result would throw when unboxed to boolean.
    onResponseReady((Boolean)object);
  }

  /**
   * Override this method to get notified when the response is ready.
   * 
   * @param deleted - True if the reminder is successfully deleted, otherwise false.
   */
  public abstract void onResponseReady(boolean deleted);
}
