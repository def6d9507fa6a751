package com.welderia.supertvcommunicator;

/**
 * MB90 TVs take button value 1 for a click.
 */
public class MB90MouseSupport implements MouseSupport {

    @Override
    public int getTouchOKButtonCode() {
        return 1;
    }
}
