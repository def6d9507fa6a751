/*
 * A ResponsiveCommand whose every override does nothing: it has no body, sends nothing, parses to
 * null and ignores callbacks.
 */
package com.welderia.supertvcommunicator;

public class GetRecLibList extends ResponsiveCommand {

  @Override
  Object processResponseFromTV(String response) {
    return null;
  }

  @Override
  void onGenericResponseReady(Object object) {

  }

  @Override
  String getCommand() {
    return null;
  }

  @Override
  void sendCommand() {

  }

  @Override
  public void onFailure(BaseCommand.StatusCode statusCode) {

  }
}
