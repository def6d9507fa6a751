package com.welderia.supertvcommunicator;

/**
 * MB100 and later TVs take button value 0 for a click.
 */
public class MB100MouseSupport implements MouseSupport {

    @Override
    public int getTouchOKButtonCode() {
        return 0;
    }
}
