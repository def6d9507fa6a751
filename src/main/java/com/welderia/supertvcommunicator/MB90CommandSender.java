/*
 * Each MB90 command takes one of four routes. Most methods queue commandBody as one println on
 * VSSuperTVCommunicator.out through the shared worker, and touch data goes the same way to
 * TouchpadHandler.out. Keyboard and stop-follow commands become RemoteCommand button sends, and
 * remote commands are passed to the communicator. The state query is answered locally from
 * selectedTV. Set-channel picks between a queued write and per-digit button presses, depending on
 * the selected TV's flags.
 */
package com.welderia.supertvcommunicator;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Command sender for MB90 TVs. Most commands are written as one text line to the shared
 * VSSuperTVCommunicator.out stream on a worker thread, so the caller never blocks on socket I/O.
 * Responses are matched elsewhere in arrival order.
 */
class MB90CommandSender extends GenericCommandSender {

    /**
     * One worker thread runs the queued writes one at a time, so they reach the wire in the order
     * they are sent.
     */
    private ExecutorService executorService = Executors.newSingleThreadExecutor();

    @Override
    void sendGetActiveChannelListCommand(ResponsiveCommand responsiveCommand, String commandBody) {
        // Only commandBody is written; the write runs after this method returns, and because every
        // queued write shares the one worker, a later send cannot overtake it.
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                // The stream is not null-checked here, so a write issued before the connection
                // exists throws on the worker thread, not in the caller.
                VSSuperTVCommunicator.out.println(commandBody);
            }
        });
    }

    @Override
    void sendGetSpecialPortalAppsCommand(ResponsiveCommand responsiveCommand, String commandBody) {
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                VSSuperTVCommunicator.out.println(commandBody);
            }
        });
    }

    @Override
    void sendGetVolumeCommand(ResponsiveCommand responsiveCommand, String commandBody) {
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                VSSuperTVCommunicator.out.println(commandBody);
            }
        });
    }

    @Override
    void sendGetProgramCommand(ResponsiveCommand responsiveCommand, String commandBody) {
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                VSSuperTVCommunicator.out.println(commandBody);
            }
        });
    }

    @Override
    void sendGetReminderListCommand(ResponsiveCommand responsiveCommand, String commandBody) {
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                VSSuperTVCommunicator.out.println(commandBody);
            }
        });
    }

    @Override
    void sendGetRecordListCommand(ResponsiveCommand responsiveCommand, String commandBody) {
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                // Unlike most sends here, this one skips the write when the stream is null, so
                // nothing is thrown on the worker.
                if (VSSuperTVCommunicator.out != null) {
                    VSSuperTVCommunicator.out.println(commandBody);
                }
            }
        });

    }

    @Override
    void sendRemoteCommand(BaseCommand baseCommand, String commandBody) {
        // Handed to the communicator, not queued on this class's worker.
        VSSuperTVCommunicator.getInstance().sendRemoteCommand(baseCommand, commandBody);
    }

    @Override
    void sendAddRecordCommand(ResponsiveCommand responsiveCommand, String commandBody) {
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                VSSuperTVCommunicator.out.println(commandBody);
            }
        });
    }

    @Override
    void sendAddReminderCommand(ResponsiveCommand responsiveCommand, String commandBody) {
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                VSSuperTVCommunicator.out.println(commandBody);
            }
        });
    }

    @Override
    void sendDeleteRecordCommand(ResponsiveCommand responsiveCommand, String commandBody) {
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                VSSuperTVCommunicator.out.println(commandBody);
            }
        });
    }

    @Override
    void sendDeleteReminderCommand(ResponsiveCommand responsiveCommand, String commandBody) {
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                VSSuperTVCommunicator.out.println(commandBody);
            }
        });
    }

    @Override
    void sendSetVolumeCommand(BaseCommand baseCommand, String commandBody) {
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                VSSuperTVCommunicator.out.println(commandBody);
            }
        });
    }

    @Override
    void sendSetChannelCommand(BaseCommand baseCommand, String commandBody, String channelNo) {
        // selectedTV is read on the calling thread and must be set before a channel change.
        TV tv = VSSuperTVCommunicator.selectedTV;
        // A direct text command is used only when the TV reports set-channel enabled and is not in
        // portal mode; either flag failing falls back to digit presses.
        if (tv.isSetChannelEnabled() && !tv.isInPortalMode()) {
            executorService.execute(new Runnable() {

                @Override
                public void run() {
                    VSSuperTVCommunicator.out.println(commandBody);
                }
            });
        } else {
            // Sends one remote button command per digit, pausing briefly
            // between the presses.
            String[] numbers = channelNo.split("");
            for (String number : numbers) {
                // Each character of channelNo becomes one BUTTON_ press, e.g. channel 105 sends
                // BUTTON_1, BUTTON_0, BUTTON_5.
                new RemoteCommand("BUTTON_" + number) {

                    @Override
                    public void onFailure(StatusCode errorCode) {
                    }
                }.sendToTV();

                try {
                    // The pause runs on the caller's thread after every digit, including the last,
                    // so a three-digit channel blocks the caller for about 900 ms.
                    Thread.sleep(300);
                } catch (InterruptedException e) {
                    // An interrupt is logged and the loop goes on with the next digit; the
                    // thread's interrupt status stays cleared.
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    void sendSetBrowserURLCommand(ResponsiveCommand responsiveCommand, String commandBody, int timeout) {
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                VSSuperTVCommunicator.out.println(commandBody);
            }
        });
    }

    @Override
    void sendStartFollowTVCommand(ResponsiveCommand responsiveCommand, String commandBody) {
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                VSSuperTVCommunicator.out.println(commandBody);
            }
        });
    }

    @Override
    void sendKeyboardCommand(BaseCommand baseCommand, String commandBody) {
        // Keyboard input is sent as a RemoteCommand named by commandBody itself, not as a line on
        // the out stream.
        new RemoteCommand(commandBody) {
            @Override
            public void onFailure(StatusCode errorCode) {
            }
        }.sendToTV();
    }

    @Override
    void sendChangeChannelInfoCommand(ResponsiveCommand responsiveCommand, String commandBody) {
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                VSSuperTVCommunicator.out.println(commandBody);
            }
        });
    }

    @Override
    void sendSendTouchCommand(BaseCommand baseCommand, String commandBody) {
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                // Touch data goes to TouchpadHandler's own stream, and is skipped when that stream
                // is null, but still runs in order on this class's worker.
                if (TouchpadHandler.out != null) {
                    TouchpadHandler.out.println(commandBody);
                }
            }
        });
    }

    @Override
    void sendEnableEcoModeCommand(BaseCommand baseCommand, String commandBody) {
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                VSSuperTVCommunicator.out.println(commandBody);
            }
        });
    }

    @Override
    void sendGetStateCommand(final ResponsiveCommand responsiveCommand, String commandBody) {
        // Not sent to this TV, which has no state query: the command is answered with the state
        // kept from the TV's status messages, and leaves the waiting commands to no reply.
        VSSuperTVCommunicator.waitingCommands.remove(responsiveCommand);
        // Cancelling failureRunnable keeps the failure path from firing after the local answer.
        responsiveCommand.uiThreadHandler.removeCallbacks(responsiveCommand.failureRunnable);
        // The state is read now, on the calling thread, so a status message arriving before the
        // post runs is not reflected.
        final TV.TVState state = VSSuperTVCommunicator.selectedTV.getTvState();
        responsiveCommand.uiThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                // The answer reaches the command on its UI-thread handler, like a real reply
                // would.
                responsiveCommand.onGenericResponseReady(state);
            }
        });
    }

    @Override
    void sendSetFollowTVDeviceStatusCommand(ResponsiveCommand responsiveCommand, String commandBody) {
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                VSSuperTVCommunicator.out.println(commandBody);
            }
        });
    }

    @Override
    void sendStopFollowTVCommand(BaseCommand baseCOmmand, String commandBody) {

        // Stopping is a remote STOP button press, not a text line, and its failure is ignored.
        new RemoteCommand("BUTTON_STOP") {
            @Override
            public void onFailure(StatusCode errorCode) {
            }
        }.sendToTV();
    }
}
