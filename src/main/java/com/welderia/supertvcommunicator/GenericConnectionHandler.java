package com.welderia.supertvcommunicator;

/**
 * Definitions for Super TV connection handlers: each opens the connection to the selected TV.
 */
public abstract class GenericConnectionHandler {

  abstract void startConnection();
}
