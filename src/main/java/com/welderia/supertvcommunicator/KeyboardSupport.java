package com.welderia.supertvcommunicator;

/**
 * Tells which characters a TV model's keyboard takes.
 */
public interface KeyboardSupport {

    boolean supportsUnicode(int unicode, TV.KeyboardType keyboardType);
}
