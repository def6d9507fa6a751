/*
 * Classifies one line from the TV as a status message or not. For each recognised kind it updates
 * selectedTV and notifies every registered StatusListener on the UI thread. The whole check runs
 * under the communicator instance's lock. A true result tells MB90ResponseHandler not to treat the
 * line as a command reply. One message triggers an outgoing command instead of a notification.
 */
package com.welderia.supertvcommunicator;

import android.text.TextUtils;

class MB90StatusHelper extends VSSuperTVCommunicator {

    public boolean processTVStatus(String responseFromTV) {
        boolean isStatusMessage = true;
        synchronized (VSSuperTVCommunicator.getInstance()) {
            // Matched in any case, and answered by sending SetFollowTVDeviceStatusCommand with
            // true, whose failure and response callbacks do nothing.
            if (responseFromTV.equalsIgnoreCase("is_follow_tv_device_connected")) {
                SetFollowTVDeviceStatusCommand setFollowTVDeviceStatusCommand = new SetFollowTVDeviceStatusCommand(
                        true) {
                    @Override
                    public void onFailure(StatusCode errorCode) {
                    }

                    @Override
                    public void onResponseReady(String result) {
                    }
                };

                setFollowTVDeviceStatusCommand.sendToTV();
            } else if (responseFromTV.length() >= 9
                    && (responseFromTV.substring(0, 8)).equalsIgnoreCase("tv_state")) {
                // Any line of nine or more characters whose first eight are tv_state in any case
                // matches, and index 8 is skipped as the separator. "tv_state:15" gives "15" and
                // so TELETEXT, while "tv_state:" gives "" and stores a null state.
                String tvState = responseFromTV.substring(9);
                selectedTV.setTvState(getTVStateFromString(tvState));
            } else if (responseFromTV.compareTo("keyboard_open_status:1") == 0) {
                selectedTV.setKeyboardStatus(TV.KeyboardState.OPEN_WIDGET);

                // Each listener gets its own posted Runnable, so callbacks run on the UI thread
                // rather than on this reader thread.
                if (statusListenerList != null) {
                    for (final StatusListener statusListener : statusListenerList) {
                        uiThreadHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                statusListener
                                        .onKeyboardStatusReceived(TV.KeyboardState.OPEN_WIDGET);
                            }
                        });
                    }
                }

            }
            else if (responseFromTV.compareTo("keyboard_open_status:2") == 0) {
                selectedTV.setKeyboardStatus(TV.KeyboardState.OPEN_HTML);

                if (statusListenerList != null) {
                    for (final StatusListener statusListener : statusListenerList) {
                        uiThreadHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                statusListener
                                        .onKeyboardStatusReceived(TV.KeyboardState.OPEN_HTML);
                            }
                        });
                    }
                }

            }

            else if (responseFromTV.compareTo("keyboard_open_status:0") == 0) {
                selectedTV.setKeyboardStatus(TV.KeyboardState.CLOSED);
                if (statusListenerList != null) {
                    for (final StatusListener statusListener : statusListenerList) {
                        uiThreadHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                statusListener.onKeyboardStatusReceived(TV.KeyboardState.CLOSED);
                            }
                        });
                    }
                }
            } else if (responseFromTV.compareTo("tv_status:0") == 0) {
                // Listeners are posted before setOnline(false), but they run later on the UI
                // thread and may already see the TV offline.
                if (statusListenerList != null) {
                    for (final StatusListener statusListener : statusListenerList) {
                        uiThreadHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                statusListener.onTVShutDown();
                            }
                        });
                    }
                }
                selectedTV.setOnline(false);
            }else if (responseFromTV.compareTo("timeshift_started_status:0") == 0) {
                
                // This line is consumed as a status message here, so the response handler does not
                // pass it to a waiting command.
                if (statusListenerList != null) {
                    for (final StatusListener statusListener : statusListenerList) {
                        uiThreadHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                statusListener.onFollowMeTVStopped();
                            }
                        });
                    }
                }
            } else if (responseFromTV.compareTo("open_browser_status:0") == 0) {
                selectedTV.setOpenBrowserState(TV.OpenBrowserState.CLOSED);
                if (statusListenerList != null) {
                    for (final StatusListener statusListener : statusListenerList) {
                        uiThreadHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                statusListener.onOpenBrowserStateChanged(false);
                            }
                        });
                    }
                }
            } else if (responseFromTV.compareTo("open_browser_status:1") == 0) {
                selectedTV.setOpenBrowserState(TV.OpenBrowserState.OPEN);
                if (statusListenerList != null) {
                    for (final StatusListener statusListener : statusListenerList) {
                        uiThreadHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                statusListener.onOpenBrowserStateChanged(true);
                            }
                        });
                    }
                }
            } else if (responseFromTV.compareTo("tv_portal_status:0") == 0) {
                
                // Portal status only notifies listeners; unlike browser status, nothing is stored
                // on selectedTV.
                if (statusListenerList != null) {
                    for (final StatusListener statusListener : statusListenerList) {
                        uiThreadHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                statusListener.onPortalStateChanged(false);
                            }
                        });
                    }
                }
            } else if (responseFromTV.compareTo("tv_portal_status:1") == 0) {
                if (statusListenerList != null) {
                    for (final StatusListener statusListener : statusListenerList) {
                        uiThreadHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                statusListener.onPortalStateChanged(true);
                            }
                        });
                    }
                }
            } else {
                // Any other line, including other timeshift_started_status values, returns false
                // and is left for the waiting commands.
                isStatusMessage = false;
            }
            return isStatusMessage;
        }
    }

    /**
     * Maps the text after tv_state: "9" to EPG, "12" to MEDIA_BROWSER, "15" to TELETEXT, "20" to
     * PORTAL, and empty or null text to null. Any other text, such as "3", maps to DEFAULT.
     */
    private TV.TVState getTVStateFromString(String tvState) {
        return TextUtils.isEmpty(tvState) ? null : tvState.equals("9") ? TV.TVState.EPG : tvState
                .equals("12") ? TV.TVState.MEDIA_BROWSER
                : tvState.equals("15") ? TV.TVState.TELETEXT : tvState.equals("20") ? TV.TVState.PORTAL
                        : TV.TVState.DEFAULT;
    }
}
