package com.welderia.supertvcommunicator;

/**
 * A record timed on the TV.
 */
public class VSRecordFromTV extends VSTimedObject {
}
