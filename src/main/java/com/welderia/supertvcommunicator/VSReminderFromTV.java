package com.welderia.supertvcommunicator;

/**
 * A reminder timed on the TV.
 */
public class VSReminderFromTV extends VSTimedObject {
}
