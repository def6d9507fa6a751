/*
 * Sends commands to an MB100 TV by HTTP POST to the selected TV's apps URL plus "SmartCenter".
 * Every request runs on one background worker, so calls return at once and requests go out one at
 * a time. Query-style methods do not read the HTTP reply; they take their answer from the
 * websocket reply slot kept by MB100v2ResponseHandler. They clear the slot, post the body, then
 * block the worker until a reply lands there or the timeout ends, and hand the result to
 * command.onTVResponded on that worker thread. Fire-and-forget methods only check whether the POST
 * returned null and, if so, report VS_STATUS_ERROR through onFailure on the main thread. Since the
 * slot is static and holds one reply, the clear-send-wait order and the single worker are what
 * pair each reply with its request.
 */
package com.welderia.supertvcommunicator;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

class MB100v2CommandSender extends GenericCommandSender{
    /**
     * One worker runs the commands in the order they are sent, so a query waits for its own
     * websocket reply before the next command is sent.
     */
    private ExecutorService executorService = Executors.newSingleThreadExecutor();
    /**
     * Main-looper handler, used here only to deliver onFailure on the UI thread; onTVResponded
     * results are not posted through it and arrive on the worker thread.
     */
    protected Handler uiThreadHandler = new Handler(Looper.getMainLooper());
    /**
     * Milliseconds to wait for a websocket reply after a query is posted: 15000 ms is 15 s, during
     * which the single worker runs nothing else.
     */
    private int defaultTimeout = 15000;

    @Override
    void sendGetActiveChannelListCommand(final ResponsiveCommand command, final String commandBody) {
        // Queued behind any earlier command; if an earlier query is still waiting for its reply,
        // this one does not start until that wait ends.
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                // Requires VSSuperTVCommunicator.selectedTV to be a non-null MB100TV; otherwise
                // the exception ends this task on the worker thread before any callback is made.
                String urlString = ((MB100TV)VSSuperTVCommunicator.selectedTV).getAppsUrl() + "SmartCenter";
                // This local shadows the commandBody parameter, so the fixed XML command declared
                // here is what gets posted.
                String commandBody = "<command>activechannellist</command>";
                // Clearing must come before the POST: a reply that arrives between the POST and
                // the wait then stays in the slot and is taken at once, while anything older is
                // dropped.
                MB100v2ResponseHandler.clearResponseString();
                // The HTTP result is not read here; the TV's answer to this command comes back
                // over the websocket.
                HttpUtilities.sendHTTPPost(urlString, commandBody);
                // Waits up to 45000 ms (45 s) rather than defaultTimeout, so the worker and every
                // command queued behind it can be held that long; after a timeout the value is
                // null.
                String response = MB100v2ResponseHandler.getResponseString(45000);
                // Called on the worker thread, with null after a timeout or "responseNull" if the
                // wait was interrupted, so the command must handle both.
                command.onTVResponded(response);
            }
        });
    }

    @Override
    void sendGetSpecialPortalAppsCommand(final ResponsiveCommand command, final String commandBody) {
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                String urlString = ((MB100TV)VSSuperTVCommunicator.selectedTV).getAppsUrl() + "SmartCenter";
                String commandBody = "<command>specialportalapps</command>";
                MB100v2ResponseHandler.clearResponseString();
                HttpUtilities.sendHTTPPost(urlString, commandBody);
                String response = MB100v2ResponseHandler.getResponseString(defaultTimeout);
                command.onTVResponded(response);
            }
        });
    }

    @Override
    void sendGetVolumeCommand(final ResponsiveCommand command, final String commandBody) {
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                String urlString = ((MB100TV)VSSuperTVCommunicator.selectedTV).getAppsUrl() + "SmartCenter";
                String commandBody = "<command>volume</command>";
                MB100v2ResponseHandler.clearResponseString();
                HttpUtilities.sendHTTPPost(urlString, commandBody);
                String response = MB100v2ResponseHandler.getResponseString(defaultTimeout);
                command.onTVResponded(response);
            }
        });
    }

    @Override
    void sendGetProgramCommand(final ResponsiveCommand command, final String commandBody) {
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                String urlString = ((MB100TV)VSSuperTVCommunicator.selectedTV).getAppsUrl() + "SmartCenter";
                String commandBody = "<command>program</command>";
                MB100v2ResponseHandler.clearResponseString();
                HttpUtilities.sendHTTPPost(urlString, commandBody);
                String response = MB100v2ResponseHandler.getResponseString(defaultTimeout);
                command.onTVResponded(response);
            }
        });
    }

    @Override
    void sendGetReminderListCommand(final ResponsiveCommand command, final String commandBody) {
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                String urlString = ((MB100TV)VSSuperTVCommunicator.selectedTV).getAppsUrl() + "SmartCenter";
                String commandBody = "<command>timerlist</command>";
                MB100v2ResponseHandler.clearResponseString();
                HttpUtilities.sendHTTPPost(urlString, commandBody);
                String response = MB100v2ResponseHandler.getResponseString(defaultTimeout);
                command.onTVResponded(response);
            }
        });
    }

    @Override
    void sendGetRecordListCommand(final ResponsiveCommand command, final String commandBody) {
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                String urlString = ((MB100TV)VSSuperTVCommunicator.selectedTV).getAppsUrl() + "SmartCenter";
                String commandBody = "<command>recordlist</command>";
                MB100v2ResponseHandler.clearResponseString();
                HttpUtilities.sendHTTPPost(urlString, commandBody);
                String response = MB100v2ResponseHandler.getResponseString(defaultTimeout);
                command.onTVResponded(response);
            }
        });
    }

    @Override
    void sendRemoteCommand(final BaseCommand command, final String commandBody) {
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                String urlString = ((MB100TV)VSSuperTVCommunicator.selectedTV).getAppsUrl() + "SmartCenter";
                // Fire-and-forget, with no websocket wait: a null return from the POST is taken as
                // failure, any non-null return counts as success, and no success callback is made.
                String response = HttpUtilities.sendHTTPPost(urlString, commandBody);
                if (response == null) {
                    // Posted to the main looper so onFailure runs on the UI thread, not on the
                    // worker.
                    uiThreadHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            command.onFailure(BaseCommand.StatusCode.VS_STATUS_ERROR);
                        }
                    });
                }
            }
        });
    }

    @Override
    void sendAddRecordCommand(final ResponsiveCommand command, final String commandBody) {
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                String urlString = ((MB100TV)VSSuperTVCommunicator.selectedTV).getAppsUrl() + "SmartCenter";
                MB100v2ResponseHandler.clearResponseString();
                // Unlike the fixed queries, the caller's commandBody is sent unchanged, so it must
                // already be the full command built for this TV.
                HttpUtilities.sendHTTPPost(urlString, commandBody);
                String response = MB100v2ResponseHandler.getResponseString(defaultTimeout);
                command.onTVResponded(response);
            }
        });
    }

    @Override
    void sendAddReminderCommand(final ResponsiveCommand command, final String commandBody) {
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                String urlString = ((MB100TV)VSSuperTVCommunicator.selectedTV).getAppsUrl() + "SmartCenter";
                MB100v2ResponseHandler.clearResponseString();
                HttpUtilities.sendHTTPPost(urlString,commandBody);
                String response = MB100v2ResponseHandler.getResponseString(defaultTimeout);
                command.onTVResponded(response);
            }
        });
    }

    @Override
    void sendDeleteRecordCommand(final ResponsiveCommand command, final String commandBody) {
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                String urlString = ((MB100TV)VSSuperTVCommunicator.selectedTV).getAppsUrl() + "SmartCenter";
                MB100v2ResponseHandler.clearResponseString();
                HttpUtilities.sendHTTPPost(urlString,commandBody);
                String response = MB100v2ResponseHandler.getResponseString(defaultTimeout);
                command.onTVResponded(response);
            }
        });
    }

    @Override
    void sendDeleteReminderCommand(final ResponsiveCommand command, final String commandBody) {
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                String urlString = ((MB100TV)VSSuperTVCommunicator.selectedTV).getAppsUrl() + "SmartCenter";
                MB100v2ResponseHandler.clearResponseString();
                HttpUtilities.sendHTTPPost(urlString, commandBody);
                String response = MB100v2ResponseHandler.getResponseString(defaultTimeout);
                command.onTVResponded(response);
            }
        });
    }

    @Override
    void sendSetVolumeCommand(final BaseCommand command, final String commandBody) {
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                String urlString = ((MB100TV)VSSuperTVCommunicator.selectedTV).getAppsUrl() + "SmartCenter";
                // Same rule as sendRemoteCommand: only a null POST result is reported, as
                // VS_STATUS_ERROR.
                String response = HttpUtilities.sendHTTPPost(urlString, commandBody);
                if(response == null) {
                    uiThreadHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            command.onFailure(BaseCommand.StatusCode.VS_STATUS_ERROR);
                        }
                    });
                }
            }
        });
    }

    @Override
    void sendSetChannelCommand(final BaseCommand command, final String commandBody, final String channelNo) {
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                String urlString = ((MB100TV)VSSuperTVCommunicator.selectedTV).getAppsUrl() + "SmartCenter";
                String response = HttpUtilities.sendHTTPPost(urlString, commandBody);
                if(response == null) {
                    uiThreadHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            command.onFailure(BaseCommand.StatusCode.VS_STATUS_ERROR);
                        }
                    });
                }
            }
        });
    }


    @Override
    void sendSetBrowserURLCommand(final ResponsiveCommand command, final String commandBody, final int timeout) {
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                String urlString = ((MB100TV)VSSuperTVCommunicator.selectedTV).getAppsUrl() + "SmartCenter";
                MB100v2ResponseHandler.clearResponseString();
                // The caller's timeout is handed to the HTTP POST only; the websocket wait below
                // is a fixed 60000 ms (60 s), the longest in this class.
                HttpUtilities.sendHTTPPost(urlString,commandBody,timeout);
                String response = MB100v2ResponseHandler.getResponseString(60000);
                command.onTVResponded(response);
            }
        });
    }

    @Override
    void sendStartFollowTVCommand(final ResponsiveCommand command, final String commandBody) {
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                String urlString = ((MB100TV)VSSuperTVCommunicator.selectedTV).getAppsUrl() + "SmartCenter";
                // Fixed start-follow-TV body; its reply is waited for like any other query.
                String commandBody = "<command>startfollowtv</command>";
                MB100v2ResponseHandler.clearResponseString();
                HttpUtilities.sendHTTPPost(urlString,commandBody);
                String response = MB100v2ResponseHandler.getResponseString(defaultTimeout);
                command.onTVResponded(response);

            }
        });
    }

    @Override
    void sendKeyboardCommand(final BaseCommand command, final String commandBody) {
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                String urlString = ((MB100TV)VSSuperTVCommunicator.selectedTV).getAppsUrl() + "SmartCenter";
                String response = HttpUtilities.sendHTTPPost(urlString, commandBody);
                if(response == null) {
                    uiThreadHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            command.onFailure(BaseCommand.StatusCode.VS_STATUS_ERROR);
                        }
                    });
                }
            }
        });
    }

    @Override
    void sendChangeChannelInfoCommand(final ResponsiveCommand command, final String commandBody) {
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                String urlString = ((MB100TV)VSSuperTVCommunicator.selectedTV).getAppsUrl() + "SmartCenter";
                MB100v2ResponseHandler.clearResponseString();
                HttpUtilities.sendHTTPPost(urlString,commandBody);
                String response = MB100v2ResponseHandler.getResponseString(defaultTimeout);
                command.onTVResponded(response);
            }
        });

    }

    @Override
    void sendSendTouchCommand(final BaseCommand command, final String commandBody) {
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                String urlString = ((MB100TV)VSSuperTVCommunicator.selectedTV).getAppsUrl() + "SmartCenter";
                // Each touch is its own POST on the shared worker, so touches queue behind any
                // query that is still waiting for a reply.
                String response = HttpUtilities.sendHTTPPost(urlString, commandBody);
                if(response == null) {
                    uiThreadHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            command.onFailure(BaseCommand.StatusCode.VS_STATUS_ERROR);
                        }
                    });
                }
            }
        });
    }

    @Override
    void sendEnableEcoModeCommand(final BaseCommand command, final String commandBody) {
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                String urlString = ((MB100TV)VSSuperTVCommunicator.selectedTV).getAppsUrl() + "SmartCenter";
                String response = HttpUtilities.sendHTTPPost(urlString, commandBody);
                if(response == null) {
                    uiThreadHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            command.onFailure(BaseCommand.StatusCode.VS_STATUS_ERROR);
                        }
                    });
                }
            }
        });
    }
    @Override
    void sendSetFollowTVDeviceStatusCommand(final ResponsiveCommand command, final String commandBody) {
        return;
    }

    @Override
    void sendStopFollowTVCommand(final BaseCommand command, final String commandBody) {
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                String urlString = ((MB100TV)VSSuperTVCommunicator.selectedTV).getAppsUrl() + "SmartCenter";
                // The caller's body is posted as given; only a null POST result is reported, as
                // VS_STATUS_ERROR.
                String response = HttpUtilities.sendHTTPPost(urlString, commandBody);
                if(response == null) {
                    uiThreadHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            command.onFailure(BaseCommand.StatusCode.VS_STATUS_ERROR);
                        }
                    });
                }
            }
        });
    }

    @Override
    void sendGetStateCommand(final ResponsiveCommand command, final String commandBody) {
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                String urlString = ((MB100TV)VSSuperTVCommunicator.selectedTV).getAppsUrl() + "SmartCenter";
                // Fixed state query body; its reply is read from the websocket slot within
                // defaultTimeout.
                String commandBody = "<command>tvstate</command>";
                MB100v2ResponseHandler.clearResponseString();
                HttpUtilities.sendHTTPPost(urlString,commandBody);
                String response = MB100v2ResponseHandler.getResponseString(defaultTimeout);
                command.onTVResponded(response);
            }
        });
    }

}
