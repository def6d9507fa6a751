package com.welderia.supertvcommunicator;

import android.content.Context;

public class DemoTV extends TV {

  @Override
  public boolean isSmartCenterCompatible() {
    return true;
  }

  @Override
  public String getVersion() {
    return "DemoTV";
  }

  /**
   * Intentionally does nothing, so nothing about this TV is persisted.
   */
  @Override
  public void saveTV(Context ctx) {
  }

  @Override
  public boolean supportsMultipleConnections() {
    return false;
  }
}
