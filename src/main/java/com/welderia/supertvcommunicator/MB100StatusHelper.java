/*
 * Interprets one text message from the TV's status websocket, updates the shared selected TV and
 * notifies status listeners. processTVStatus trims the message and tries a fixed chain of exact
 * strings and substring markers in order. It records keyboard, browser, portal, online or TV state
 * on selectedTV and posts the matching StatusListener callback to the main thread. It returns
 * false only for text that no branch recognises. getTVStateFromString maps the state names carried
 * in tv_state messages to TV.TVState values.
 */
package com.welderia.supertvcommunicator;

import android.text.TextUtils;

/**
 * Extends VSSuperTVCommunicator to use its selectedTV, statusListenerList, uiThreadHandler and
 * getInstance() by plain name.
 */
public class MB100StatusHelper extends VSSuperTVCommunicator {

    public boolean processTVStatus(String response) {

        boolean result = true;//The message is a status message.
        // Holds the shared instance lock for the whole check, so selectedTV is not updated while
        // other code holding the same lock runs; the posted listener loops run on the main thread
        // and do not take this lock.
        synchronized (getInstance()) {

            // Trimming lets the exact comparisons below match messages that arrive with
            // surrounding whitespace or a trailing newline.
            response = response.trim();

            // Offset 17 is the length of the prefix <tv_state value=' and lastIndexOf finds the
            // closing quote, so <tv_state value='EPG'/> yields EPG. This assumes the trimmed
            // message begins with that prefix, and no listener is notified in this case.
            if (response.contains("<tv_state value=")) {//format <tv_state value='MEDIA_BROWSER'/>
                String valueToExtract = response.substring(17, response.lastIndexOf("'"));
                selectedTV.setTvState(getTVStateFromString(valueToExtract));

            } else if (response.compareTo("keyboard_open_status:1") == 0) {
                // keyboard_open_status:1 is the widget keyboard, 2 the HTML one and 0 closed. The
                // state is stored before the post, so a listener reading selectedTV sees the new
                // value.
                selectedTV.setKeyboardStatus(TV.KeyboardState.OPEN_WIDGET);
                // The null check happens when posting, but the list is iterated later on the main
                // thread.
                if (statusListenerList != null) {
                    uiThreadHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            for (StatusListener statusListener : statusListenerList) {
                                statusListener.onKeyboardStatusReceived(TV.KeyboardState.OPEN_WIDGET);
                            }
                        }
                    });
                }

            } else if (response.compareTo("keyboard_open_status:2") == 0) {

                selectedTV.setKeyboardStatus(TV.KeyboardState.OPEN_HTML);
                if (statusListenerList != null) {
                    uiThreadHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            for (StatusListener statusListener : statusListenerList) {
                                statusListener.onKeyboardStatusReceived(TV.KeyboardState.OPEN_HTML);
                            }
                        }
                    });
                }

            } else if (response.compareTo("keyboard_open_status:0") == 0) {

                selectedTV.setKeyboardStatus(TV.KeyboardState.CLOSED);
                if (statusListenerList != null) {
                    uiThreadHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            for (StatusListener statusListener : statusListenerList) {
                                statusListener.onKeyboardStatusReceived(TV.KeyboardState.CLOSED);
                            }
                        }
                    });
                }

            } else if (response.compareTo("tv_status:0") == 0) {
                if (statusListenerList != null) {
                    uiThreadHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            for (StatusListener statusListener : statusListenerList) {
                                statusListener.onTVShutDown();
                            }
                        }
                    });
                }
                // Marks the TV offline right after queuing onTVShutDown for the listeners.
                selectedTV.setOnline(false);

            } else if (response.compareTo("timeshift_started_status:0") == 0) {
                // timeshift_started_status:0 only notifies onFollowMeTVStopped; no TV state is
                // stored.
                if (statusListenerList != null) {
                    uiThreadHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            for (StatusListener statusListener : statusListenerList) {
                                statusListener.onFollowMeTVStopped();
                            }
                        }
                    });
                }

            } else if (response.compareTo("<open_browser_status value='0'/>") == 0) {

                // Browser status must match this exact string, so any change in quoting or spacing
                // falls through to the unrecognised branch.
                selectedTV.setOpenBrowserState(TV.OpenBrowserState.CLOSED);
                if (statusListenerList != null) {
                    uiThreadHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            for (StatusListener statusListener : statusListenerList) {
                                statusListener.onOpenBrowserStateChanged(false);
                            }
                        }
                    });
                }

            } else if (response.compareTo("<open_browser_status value='1'/>") == 0) {

                selectedTV.setOpenBrowserState(TV.OpenBrowserState.OPEN);
                if (statusListenerList != null) {
                    uiThreadHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            for (StatusListener statusListener : statusListenerList) {
                                statusListener.onOpenBrowserStateChanged(true);
                            }
                        }
                    });
                }

            } else if (response.compareTo("tv_portal_status:0") == 0) {
                // Portal closed only notifies listeners and leaves tvState unchanged, while portal
                // open below also sets it to PORTAL.
                if (statusListenerList != null) {
                    uiThreadHandler.post(new Runnable() {
                        @Override
                        public void run() {

                            for (StatusListener statusListener : statusListenerList) {
                                statusListener.onPortalStateChanged(false);
                            }
                        }
                    });
                }
            } else if (response.compareTo("tv_portal_status:1") == 0) {

                selectedTV.setTvState(TV.TVState.PORTAL);
                if (statusListenerList != null) {
                    uiThreadHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            for (StatusListener statusListener : statusListenerList) {
                                statusListener.onPortalStateChanged(true);
                            }
                        }
                    });
                }

            } else if (response.contains("<record id=")){
                // Any message containing a record element counts as a change notice; its content
                // is not parsed, and listeners learn only that the list changed.
                if (statusListenerList != null) {
                    uiThreadHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            for (StatusListener statusListener : statusListenerList) {
                                statusListener.onRecordingListChanged();
                            }
                        }
                    });
                }

            } else if (response.contains("<timer id=")) {
                // Timer elements are treated the same way and signal a change in the reminder
                // list.
                if (statusListenerList != null) {
                    uiThreadHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            for (StatusListener statusListener : statusListenerList) {
                                statusListener.onReminderListChanged();
                            }
                        }
                    });
                }

            } else if (response.contains("<channel_list_changed/>")) {
                // The channel-list marker is matched anywhere in the message and carries no data.
                if (statusListenerList != null) {
                    uiThreadHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            for (StatusListener statusListener : statusListenerList) {
                                statusListener.onChannelListChanged();
                            }
                        }
                    });
                }

            } else {
                // This is the only place the method reports a message it did not recognise.
                result = false;
            }
            return result;
        }
    }

    /**
     * Returns null for null or empty input and DEFAULT for OTHER, (null) or any unknown name.
     * STANDBY maps to ACTIVESTNDBY, and MEDIA_BROWSER, EPG and BACKLIGHT_OFF map to the values of
     * the same name.
     */
    public static TV.TVState getTVStateFromString(String tvState){

        if(TextUtils.isEmpty(tvState)){
            return null;
        } else if(tvState.equals("MEDIA_BROWSER")){
            return TV.TVState.MEDIA_BROWSER;
        } else if(tvState.equals("EPG")){
            return TV.TVState.EPG;
        } else if(tvState.equals("BACKLIGHT_OFF")){
            return TV.TVState.BACKLIGHT_OFF;
        } else if(tvState.equals("STANDBY")){
            return TV.TVState.ACTIVESTNDBY;
        } else if(tvState.equals("OTHER")){
            return TV.TVState.DEFAULT;
        } else if(tvState.equals("(null)")){
            return TV.TVState.DEFAULT;
        }
        return TV.TVState.DEFAULT;
    }

}
