/*
 * Sends every MB100 TV command as an HTTP request on one background thread and reports the result
 * in one of two ways. Each method queues a Runnable that reads VSSuperTVCommunicator.selectedTV
 * when it runs, casts it to MB100TV, appends a fixed "vr/..." path to getAppsUrl() and issues a
 * GET or a POST carrying body. ResponsiveCommand callers get onTVResponded with the raw response
 * on the worker thread. BaseCommand callers hear back only when the response is null, through
 * onFailure posted to the main thread. Because the TV is read at run time, a command queued before
 * selectedTV changes goes to the new TV.
 */
package com.welderia.supertvcommunicator;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

class MB100CommandSender extends GenericCommandSender{

    /**
     * One worker thread, so commands run one at a time in the order they are sent; a slow request
     * holds back the later ones.
     */
    private ExecutorService executorService = Executors.newSingleThreadExecutor();
    /**
     * Main-thread handler used only to deliver BaseCommand failures, so onFailure runs on the main
     * thread; ResponsiveCommand replies bypass it and arrive on the worker thread.
     */
    protected Handler uiThreadHandler = new Handler(Looper.getMainLooper());

    /**
     * Fetches the active channel list with a GET to vr/activechannellist; body is accepted but not
     * sent.
     */
    @Override
    void sendGetActiveChannelListCommand(final ResponsiveCommand responsiveCommand, final String body) {
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                // selectedTV is read when the task runs, not when the command is queued; a TV that
                // is not an MB100TV makes this cast throw ClassCastException on the worker thread.
                MB100TV selectedTV  = (MB100TV)VSSuperTVCommunicator.selectedTV;
                // The path is appended with no separator added, so getAppsUrl() must already end
                // where "vr/" can follow.
                String url = selectedTV.getAppsUrl() + "vr/activechannellist";
                // Blocks the single worker until the request finishes, which is why it runs inside
                // the task and not on the caller's thread.
                final String response = HttpUtilities.sendHTTPGet(url);
                // Passed on unchecked, so a null from sendHTTPGet reaches the command as null, and
                // the callback runs on the worker thread, not the main thread.
                responsiveCommand.onTVResponded(response);
            }
        });
    }

    /**
     * GET to vr/specialportalapps; the reply goes straight to onTVResponded and body is unused.
     */
    @Override
    void sendGetSpecialPortalAppsCommand(final ResponsiveCommand responsiveCommand, final String body) {

        executorService.execute(new Runnable() {
            @Override
            public void run() {
                MB100TV selectedTV  = (MB100TV)VSSuperTVCommunicator.selectedTV;
                String url = selectedTV.getAppsUrl() + "vr/specialportalapps";
                final String response = HttpUtilities.sendHTTPGet(url);
                responsiveCommand.onTVResponded(response);
            }
        });
    }

    /**
     * Reads the current volume with a GET to vr/volume and passes the raw reply on; body is
     * ignored.
     */
    @Override
    void sendGetVolumeCommand(final ResponsiveCommand responsiveCommand, String body) {
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                MB100TV selectedTV  = (MB100TV)VSSuperTVCommunicator.selectedTV;
                String url = selectedTV.getAppsUrl() + "vr/volume";
                final String response = HttpUtilities.sendHTTPGet(url);
                responsiveCommand.onTVResponded(response);
            }
        });
    }

    /**
     * GET to vr/program, following the same flow as the other GET queries.
     */
    @Override
    void sendGetProgramCommand(final ResponsiveCommand responsiveCommand, String body) {
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                MB100TV selectedTV  = (MB100TV)VSSuperTVCommunicator.selectedTV;
                String url = selectedTV.getAppsUrl() + "vr/program";
                final String response = HttpUtilities.sendHTTPGet(url);
                responsiveCommand.onTVResponded(response);
            }
        });
    }

    /**
     * The reminder list is read from vr/timerlist, the same timer naming used by vr/addtimer and
     * vr/deletetimer in the other reminder commands.
     */
    @Override
    void sendGetReminderListCommand(final ResponsiveCommand responsiveCommand, String body) {
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                MB100TV selectedTV = (MB100TV) VSSuperTVCommunicator.selectedTV;
                String url = selectedTV.getAppsUrl() + "vr/timerlist";
                final String response = HttpUtilities.sendHTTPGet(url);
                responsiveCommand.onTVResponded(response);
            }
        });
    }

    /**
     * GET to vr/recordlist; the recordings list is passed on unparsed.
     */
    @Override
    void sendGetRecordListCommand(final ResponsiveCommand responsiveCommand, String body) {
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                MB100TV selectedTV = (MB100TV) VSSuperTVCommunicator.selectedTV;
                String url = selectedTV.getAppsUrl() + "vr/recordlist";
                final String response = HttpUtilities.sendHTTPGet(url);
                responsiveCommand.onTVResponded(response);
            }
        });
    }

    /**
     * Posts body to vr/remote. Only a null response is reported, as onFailure on the main thread;
     * a non-null response of any content produces no callback at all.
     */
    @Override
    void sendRemoteCommand(final BaseCommand  baseCommand, final String body) {
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                MB100TV selectedTV = (MB100TV) VSSuperTVCommunicator.selectedTV;
                String url = selectedTV.getAppsUrl() + "vr/remote";
                final String response = HttpUtilities.sendHTTPPost(url,body);
                // Null is the only failure signal checked here; the response text itself is never
                // read.
                if(null == response){
                    // Posted rather than called directly so onFailure runs on the main thread
                    // instead of the executor thread.
                    uiThreadHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            baseCommand.onFailure(BaseCommand.StatusCode.VS_STATUS_ERROR);
                        }
                    });
                }
            }
        });
    }

    /**
     * POSTs body to vr/addrecord and hands the raw reply, null included, to the command on the
     * worker thread.
     */
    @Override
    void sendAddRecordCommand(final ResponsiveCommand responsiveCommand, String body) {
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                MB100TV selectedTV = (MB100TV)VSSuperTVCommunicator.selectedTV;
                String url = selectedTV.getAppsUrl() + "vr/addrecord";
                final String response = HttpUtilities.sendHTTPPost(url,body);
                responsiveCommand.onTVResponded(response);
            }
        });
    }

    /**
     * Adding a reminder posts body to vr/addtimer and forwards the reply unchanged.
     */
    @Override
    void sendAddReminderCommand(final ResponsiveCommand responsiveCommand, String body) {
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                MB100TV selectedTV = (MB100TV)VSSuperTVCommunicator.selectedTV;
                String url = selectedTV.getAppsUrl() + "vr/addtimer";
                final String response = HttpUtilities.sendHTTPPost(url,body);
                responsiveCommand.onTVResponded(response);
            }
        });
    }

    /**
     * POSTs body to vr/deleterecord; the reply is forwarded raw, leaving any success check to the
     * ResponsiveCommand.
     */
    @Override
    void sendDeleteRecordCommand(final ResponsiveCommand responsiveCommand, String body) {
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                MB100TV selectedTV = (MB100TV)VSSuperTVCommunicator.selectedTV;
                String url = selectedTV.getAppsUrl() + "vr/deleterecord";
                final String response = HttpUtilities.sendHTTPPost(url,body);
                responsiveCommand.onTVResponded(response);
            }
        });
    }

    /**
     * Deleting a reminder posts body to vr/deletetimer, the counterpart of vr/addtimer.
     */
    @Override
    void sendDeleteReminderCommand(final ResponsiveCommand responsiveCommand, String body) {
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                MB100TV selectedTV = (MB100TV)VSSuperTVCommunicator.selectedTV;
                String url = selectedTV.getAppsUrl() + "vr/deletetimer";
                final String response = HttpUtilities.sendHTTPPost(url,body);
                responsiveCommand.onTVResponded(response);
            }
        });
    }

    /**
     * Sets the volume by posting body to vr/setvolume; like the other BaseCommand senders it
     * reports only a null response, as a main-thread onFailure.
     */
    @Override
    void sendSetVolumeCommand(final BaseCommand baseCommand, final String body) {
        executorService.execute(new Runnable()
        {
            @Override
            public void run()
            {
                MB100TV selectedTV  = (MB100TV)VSSuperTVCommunicator.selectedTV;
                String url = selectedTV.getAppsUrl() + "vr/setvolume";
                final String response = HttpUtilities.sendHTTPPost(url, body);
                if(null == response){
                    uiThreadHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            baseCommand.onFailure(BaseCommand.StatusCode.VS_STATUS_ERROR);
                        }
                    });
                }
            }
        });
    }

    /**
     * Posts body to vr/setcurrentchannel; channelNo is not used here, so the TV receives only what
     * is in body.
     */
    @Override
    void sendSetChannelCommand(final BaseCommand baseCommand, final String body, String channelNo) {
        executorService.execute(new Runnable()
        {
            @Override
            public void run()
            {
                MB100TV selectedTV  = (MB100TV)VSSuperTVCommunicator.selectedTV;
                String url = selectedTV.getAppsUrl() + "vr/setcurrentchannel";
                final String response = HttpUtilities.sendHTTPPost(url, body);
                if(null == response){
                    uiThreadHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            baseCommand.onFailure(BaseCommand.StatusCode.VS_STATUS_ERROR);
                        }
                    });
                }
            }
        });
    }

    /**
     * The only sender that takes a timeout, forwarding it to the three-argument sendHTTPPost for
     * the vr/browserseturl request.
     */
    @Override
    void sendSetBrowserURLCommand(final ResponsiveCommand responsiveCommand, final String body, final int timeout) {
        executorService.execute(new Runnable()
        {
            @Override
            public void run()
            {
                MB100TV selectedTV  = (MB100TV)VSSuperTVCommunicator.selectedTV;
                String url = selectedTV.getAppsUrl() + "vr/browserseturl";
                final String response = HttpUtilities.sendHTTPPost(url, body, timeout);
                responsiveCommand.onTVResponded(response);
            }
        });
    }

    /**
     * Starts follow-TV with a plain GET to vr/startfollowtv; body is accepted but not sent.
     */
    @Override
    void sendStartFollowTVCommand(final ResponsiveCommand responsiveCommand, final String body) {
        executorService.execute(new Runnable()
        {
            @Override
            public void run() {
                MB100TV selectedTV  = (MB100TV)VSSuperTVCommunicator.selectedTV;
                String url = selectedTV.getAppsUrl() + "vr/startfollowtv";
                final String response = HttpUtilities.sendHTTPGet(url);
                responsiveCommand.onTVResponded(response);
            }
        });
    }

    /**
     * Keyboard input goes as a POST body to vr/keyboard; only a null response triggers a callback.
     */
    @Override
    void sendKeyboardCommand(final BaseCommand baseCommand, final String body) {
        executorService.execute(new Runnable()
        {
            @Override
            public void run() {
                MB100TV selectedTV  = (MB100TV)VSSuperTVCommunicator.selectedTV;
                String url = selectedTV.getAppsUrl() + "vr/keyboard";
                final String response = HttpUtilities.sendHTTPPost(url, body);
                if(null == response){
                    uiThreadHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            baseCommand.onFailure(BaseCommand.StatusCode.VS_STATUS_ERROR);
                        }
                    });
                }
            }
        });
    }

    /**
     * POSTs body to vr/changechannelinfo and forwards the reply to the ResponsiveCommand on the
     * worker thread.
     */
    @Override
    void sendChangeChannelInfoCommand(final ResponsiveCommand responsiveCommand, final String body) {
        executorService.execute(new Runnable()
        {
            @Override
            public void run() {
                MB100TV selectedTV  = (MB100TV)VSSuperTVCommunicator.selectedTV;
                String url = selectedTV.getAppsUrl() + "vr/changechannelinfo";
                final String response = HttpUtilities.sendHTTPPost(url, body);
                responsiveCommand.onTVResponded(response);
            }
        });
    }

    /**
     * Touch events are posted to vr/mouseevent. Because the queue has one thread, a burst of
     * touches is sent strictly in order, each waiting for the previous reply.
     */
    @Override
    void sendSendTouchCommand(final BaseCommand baseCommand, final String body) {
        executorService.execute(new Runnable()
        {
            @Override
            public void run() {
                MB100TV selectedTV  = (MB100TV)VSSuperTVCommunicator.selectedTV;
                String url = selectedTV.getAppsUrl() + "vr/mouseevent";
                final String response = HttpUtilities.sendHTTPPost(url, body);

                if(null == response){
                    uiThreadHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            baseCommand.onFailure(BaseCommand.StatusCode.VS_STATUS_ERROR);
                        }
                    });
                }
            }
        });
    }

    /**
     * Eco mode is set through vr/setdimmode with body as the POST payload; failure reporting
     * matches the other BaseCommand senders.
     */
    @Override
    void sendEnableEcoModeCommand(final BaseCommand baseCommand, final String body) {
        executorService.execute(new Runnable()
        {
            @Override
            public void run() {
                MB100TV selectedTV  = (MB100TV)VSSuperTVCommunicator.selectedTV;
                String url = selectedTV.getAppsUrl() + "vr/setdimmode";
                final String response = HttpUtilities.sendHTTPPost(url, body);

                if(null == response){
                    uiThreadHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            baseCommand.onFailure(BaseCommand.StatusCode.VS_STATUS_ERROR);
                        }
                    });
                }
            }
        });
    }

    @Override
    void sendSetFollowTVDeviceStatusCommand(final ResponsiveCommand responsiveCommand, final String body) {
        //Do nothing
    }

    /**
     * Stops follow-TV with a GET to vr/stopfollowtv. Unlike most BaseCommand senders it uses GET,
     * so body is not sent.
     */
    @Override
    void sendStopFollowTVCommand(final BaseCommand baseCommand, final String body) {
        executorService.execute(new Runnable()
        {
            @Override
            public void run() {
                MB100TV selectedTV  = (MB100TV)VSSuperTVCommunicator.selectedTV;
                String url = selectedTV.getAppsUrl() + "vr/stopfollowtv";
                final String response = HttpUtilities.sendHTTPGet(url);

                if(null == response){
                    uiThreadHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            baseCommand.onFailure(BaseCommand.StatusCode.VS_STATUS_ERROR);
                        }
                    });
                }
            }
        });
    }

    /**
     * Reads the TV state with a GET to vr/tvstate; the raw reply goes to onTVResponded on the
     * worker thread.
     */
    @Override
    void sendGetStateCommand(final ResponsiveCommand responsiveCommand, String body) {
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                MB100TV selectedTV  = (MB100TV)VSSuperTVCommunicator.selectedTV;
                String url = selectedTV.getAppsUrl() + "vr/tvstate";
                final String response = HttpUtilities.sendHTTPGet(url);
                responsiveCommand.onTVResponded(response);
            }
        });
    }

}
