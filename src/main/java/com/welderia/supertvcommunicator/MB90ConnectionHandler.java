package com.welderia.supertvcommunicator;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Opens the MB90 connection. It needs selectedTV to be an MB90TV, otherwise the cast throws
 * ClassCastException.
 */
public class MB90ConnectionHandler extends GenericConnectionHandler {

    @Override
    void startConnection() {
        // A new single-thread executor is created on every call and shut down once its one task
        // is queued, so its thread ends with the task.
        ExecutorService executorService = Executors.newSingleThreadExecutor();
        executorService.execute(new ConnectionEstablisher(VSSuperTVCommunicator.selectedTV.getIpAddress(),
                ((MB90TV) VSSuperTVCommunicator.selectedTV).getStatusPort()));
        executorService.shutdown();
    }
}
