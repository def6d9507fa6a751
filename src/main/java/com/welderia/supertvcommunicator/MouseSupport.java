package com.welderia.supertvcommunicator;

/**
 * Tells the button value a TV model takes for a touchpad click.
 */
public interface MouseSupport {

    int getTouchOKButtonCode();
}
