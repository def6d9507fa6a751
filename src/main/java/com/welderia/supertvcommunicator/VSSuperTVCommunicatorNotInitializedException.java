package com.welderia.supertvcommunicator;

/**
 * An exception that is thrown when library is not initialized, or an application
 * is not registered.
 */
public class VSSuperTVCommunicatorNotInitializedException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    /**
     * Unchecked, so init() and startDetectTVs() can throw it without declaring it.
     */
    public VSSuperTVCommunicatorNotInitializedException(String message) {
        super(message);
    }

}
