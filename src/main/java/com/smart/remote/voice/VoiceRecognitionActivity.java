/*
 * Shows a dimmed, centered popup that lists the spoken phrases the TV remote understands, starts
 * the platform speech recognizer when the speak button is tapped, and turns the recognized text
 * into commands sent to the TV. createLists fills the sorted display list and the
 * phrase-to-command map that onActivityResult searches. A matched phrase goes to
 * setRemoteButtonWithVoice or setApplicationURLWithVoice, and both set commandSent. When nothing
 * matches, the result is read as digits and sent either key by key to an open TV keyboard or as
 * one channel number. The activity listens to the shared communicator only between onResume and
 * onPause, and it closes itself when the TV reports that its keyboard is not closed.
 */
package com.smart.remote.voice;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ElneRix.R;
import com.welderia.supertvcommunicator.BaseCommand;
import com.welderia.supertvcommunicator.Mapper;
import com.welderia.supertvcommunicator.RemoteCommand;
import com.welderia.supertvcommunicator.SetBrowserURLCommand;
import com.welderia.supertvcommunicator.SetChannelCommand;
import com.welderia.supertvcommunicator.StatusListener;
import com.welderia.supertvcommunicator.TV;
import com.welderia.supertvcommunicator.TV.KeyboardState;
import com.welderia.supertvcommunicator.VSSuperTVCommunicator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;

/**
 * Registered as a StatusListener of the shared communicator while resumed; among the listener
 * callbacks here, only onKeyboardStatusReceived has a body.
 */
public class VoiceRecognitionActivity extends Activity implements StatusListener {

    /**
     * Request code for getting speech recognition results
     */
    private static final int REQUEST_CODE = 1234;

    /**
     * action bar
     */
    ActionBar actionBar;

    /**
     * set when a recognized command has been sent to the TV
     */
    boolean commandSent = false;

    int alpha;

    /**
     * last url sent to the TV
     */
    String recentUrl;

    /**
     * define number of times needed to send volume command for instance we want to increase volume 5 times
     */
    final int VOLUME_CHANGE_NUMBER = 5;

    /**
     * List view to carry voice commands
     */
    private ListView commandListView;

    /**
     * for saving commands
     */
    private ArrayList<String> commandList = new ArrayList<String>();

    /**
     * Mapper instance
     */
    protected Mapper mapper = Mapper.getInstance();

    /**
     * Communication instance
     */
    protected VSSuperTVCommunicator tvCommunicator = VSSuperTVCommunicator.getInstance();

    /**
     * Starts as the device language, and startVoiceRecognitionActivity changes it on every speak
     * tap before the recognizer intent is built.
     */
    private String languagePreference = Locale.getDefault().getLanguage();

    /**
     * The ten digit characters, used to keep only the digits of a spoken number.
     */
    private ArrayList<Character> numberList = new ArrayList<Character>();

    /**
     * Keys are the same localized phrases as commandList; values are remote button names, except
     * the internet phrase, which maps to a browser URL.
     */
    private HashMap<String, String> commandMap = new HashMap<String, String>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, otherwise the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND, WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        this.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        WindowManager.LayoutParams params = getWindow().getAttributes();
        float activityHeight = 70.0f;
        float activityWidth = 70.0f;

        // Each side of the window is 70 percent of the display, truncated by the int cast; a
        // display 1920 pixels high gives 1920 * 70 / 100 = 1344.
        params.height = (int) ((((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay().getHeight() * activityHeight / 100.0f));
        params.width = (int) ((((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay().getWidth() * activityWidth / 100.0f));
        params.alpha = 1.0f;
        // The dim amount applies because FLAG_DIM_BEHIND was set above.
        params.dimAmount = 0.35f;
        params.gravity = Gravity.CENTER;
        getWindow().setAttributes(params);

        setContentView(R.layout.activity_voice_recognition);
        // Must run before the adapter is built, because the adapter keeps this same list object
        // and reads from it on each row.
        createLists();
        commandListView = (ListView) findViewById(R.id.listdemo);
        // The header is added before setAdapter, as older ListView versions require.
        commandListView.addHeaderView(((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.activity_voice_recognition_list_header, null));
        VoiceCommandAdapter voiceCommandAdapter = new VoiceCommandAdapter(commandList, this);
        commandListView.setAdapter(voiceCommandAdapter);
        Log.d("LANG", "text : " + getString(R.string.voice_system_language) + " lang : " + languagePreference);
    }

    /**
     * to detect open browser and keyboard state
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Paired with the removal in onPause, so keyboard status callbacks reach this screen only
        // while it is in the foreground.
        tvCommunicator.addStatusListener(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        tvCommunicator.removeStatusListener(this);
    }

    private void createLists() {
        // Adds 35 phrases; every one of them also gets a commandMap entry below, so a phrase found
        // in the list can always be looked up.
        commandList.add(getString(R.string.voice_command_turn_off));
        commandList.add(getString(R.string.voice_command_volume_up));
        commandList.add(getString(R.string.voice_command_volume_down));
        commandList.add(getString(R.string.voice_command_mute));
        commandList.add(getString(R.string.voice_command_program_up));
        commandList.add(getString(R.string.voice_command_program_down));
        commandList.add(getString(R.string.voice_command_all_channels));
        commandList.add(getString(R.string.voice_command_left));
        commandList.add(getString(R.string.voice_command_right));
        commandList.add(getString(R.string.voice_command_up));
        commandList.add(getString(R.string.voice_command_down));
        commandList.add(getString(R.string.voice_command_ok));
        commandList.add(getString(R.string.voice_command_menu));
        commandList.add(getString(R.string.voice_command_portal));
        commandList.add(getString(R.string.voice_command_internet));
        commandList.add(getString(R.string.voice_command_exit));
        commandList.add(getString(R.string.voice_command_back));
        commandList.add(getString(R.string.voice_command_play));
        commandList.add(getString(R.string.voice_command_pause));
        commandList.add(getString(R.string.voice_command_stop));
        commandList.add(getString(R.string.voice_command_record));
        commandList.add(getString(R.string.voice_command_red));
        commandList.add(getString(R.string.voice_command_green));
        commandList.add(getString(R.string.voice_command_yellow));
        commandList.add(getString(R.string.voice_command_blue));
        commandList.add(getString(R.string.voice_command_swap));
        commandList.add(getString(R.string.voice_command_teletext));
        commandList.add(getString(R.string.voice_command_source));
        commandList.add(getString(R.string.voice_command_epg));
        commandList.add(getString(R.string.voice_command_favorite));
        commandList.add(getString(R.string.voice_command_screen));
        commandList.add(getString(R.string.voice_command_info));
        commandList.add(getString(R.string.voice_command_language));
        commandList.add(getString(R.string.voice_command_subtitle));
        commandList.add(getString(R.string.voice_command_media));


        // The list is sorted for display, which also fixes the search order used in
        // onActivityResult. commandMap is keyed by the same localized strings, with an entry for
        // each command in the list.
        Collections.sort(commandList);

        // The value for this phrase is a URL rather than a button name, and onActivityResult picks
        // the URL path by comparing the phrase itself, not this value.
        commandMap.put(getApplicationContext().getString(R.string.voice_command_internet), "browser://open");
        commandMap.put(getString(R.string.voice_command_ok), "BUTTON_OK");
        commandMap.put(getString(R.string.voice_command_back), "BUTTON_BACK");
        commandMap.put(getString(R.string.voice_command_left), "BUTTON_LEFT");
        commandMap.put(getString(R.string.voice_command_right), "BUTTON_RIGHT");
        commandMap.put(getString(R.string.voice_command_up), "BUTTON_UP");
        commandMap.put(getString(R.string.voice_command_down), "BUTTON_DOWN");
        commandMap.put(getString(R.string.voice_command_source), "BUTTON_SOURCE");
        commandMap.put(getString(R.string.voice_command_turn_off), "BUTTON_POWER");
        commandMap.put(getString(R.string.voice_command_menu), "BUTTON_MENU");
        commandMap.put(getString(R.string.voice_command_exit), "BUTTON_EXIT");
        commandMap.put(getString(R.string.voice_command_play), "BUTTON_PLAY");
        commandMap.put(getString(R.string.voice_command_pause), "BUTTON_PAUSE");
        commandMap.put(getString(R.string.voice_command_stop), "BUTTON_STOP");
        commandMap.put(getString(R.string.voice_command_record), "BUTTON_RECORD");
        commandMap.put(getString(R.string.voice_command_volume_up), "BUTTON_VOL_UP");
        commandMap.put(getString(R.string.voice_command_volume_down), "BUTTON_VOL_DOWN");
        commandMap.put(getString(R.string.voice_command_mute), "BUTTON_MUTE");
        commandMap.put(getString(R.string.voice_command_program_up), "BUTTON_PROG_UP");
        commandMap.put(getString(R.string.voice_command_program_down), "BUTTON_PROG_DOWN");
        commandMap.put(getString(R.string.voice_command_all_channels), "BUTTON_CHAN");
        commandMap.put(getString(R.string.voice_command_portal), "BUTTON_HOME");
        commandMap.put(getString(R.string.voice_command_red), "BUTTON_RED");
        commandMap.put(getString(R.string.voice_command_yellow), "BUTTON_YELLOW");
        commandMap.put(getString(R.string.voice_command_blue), "BUTTON_BLUE");
        commandMap.put(getString(R.string.voice_command_green), "BUTTON_GREEN");
        commandMap.put(getString(R.string.voice_command_swap), "BUTTON_SWAP");
        commandMap.put(getString(R.string.voice_command_epg), "BUTTON_EPG");
        commandMap.put(getString(R.string.voice_command_teletext), "BUTTON_TEXT");
        commandMap.put(getString(R.string.voice_command_favorite), "BUTTON_FAV");
        commandMap.put(getString(R.string.voice_command_info), "BUTTON_INFO");
        commandMap.put(getString(R.string.voice_command_screen), "BUTTON_SCREEN");
        commandMap.put(getString(R.string.voice_command_language), "BUTTON_LANG");
        commandMap.put(getString(R.string.voice_command_subtitle), "BUTTON_SUBTITLE");
        commandMap.put(getString(R.string.voice_command_media), "BUTTON_MMEDIA");

        // Only these characters survive the digit filter in onActivityResult; signs, spaces and
        // letters are dropped.
        numberList.add('0');
        numberList.add('1');
        numberList.add('2');
        numberList.add('3');
        numberList.add('4');
        numberList.add('5');
        numberList.add('6');
        numberList.add('7');
        numberList.add('8');
        numberList.add('9');
    }

    /**
     * Handler of the speak button
     *
     * @param v View
     */
    public void speakButtonClicked(View v) {
        startVoiceRecognitionActivity();
    }

    /**
     * Fades the given image from fully transparent to opaque over 2000 ms.
     */
    public void imageView(ImageView img) {
        Animation anim = new AlphaAnimation(0.0f, 1.0f);
        anim.setDuration(2000);
        img.startAnimation(anim);

    }

    /**
     * Fire an intent to start the voice recognition activity.
     */
    @SuppressLint("InlinedApi")
    private void startVoiceRecognitionActivity() {
        // This alternates the language on each tap when the resource language differs from the
        // device language: with a device language of en and a resource of de, the taps give de,
        // en, de, and so on. When the two are equal, every tap uses the device language.
        if (!getString(R.string.voice_system_language).equalsIgnoreCase(languagePreference)) {
            languagePreference = getString(R.string.voice_system_language);
        } else {
            languagePreference = Locale.getDefault().getLanguage();
        }
        try {
            final Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, languagePreference.toLowerCase());
            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
            // The recognizer's answer comes back in onActivityResult under REQUEST_CODE.
            startActivityForResult(intent, REQUEST_CODE);
        } catch (ActivityNotFoundException e) {
            // if the google voice app is not installed
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri
                    .parse("https://market.android.com/details?id=com.google.android.voicesearch"));
            // Reached when no installed activity handles the recognize-speech intent; a store page
            // for the voice search app opens instead.
            startActivity(browserIntent);
        }
    }

    /**
     * @param buttonCommandName like BUTTON_SWAP
     * @param voiceCommand      command that was sent
     */
    public void setRemoteButtonWithVoice(String buttonCommandName, final String voiceCommand) {
        // Volume commands are sent VOLUME_CHANGE_NUMBER times in this loop; any other command is
        // sent once below.
        if (buttonCommandName.equalsIgnoreCase("BUTTON_VOL_UP") || buttonCommandName.equalsIgnoreCase("BUTTON_VOL_DOWN")) {
            // Each pass builds and sends a new RemoteCommand, so one spoken volume phrase moves
            // the volume by five steps.
            for (int i = 0; i < VOLUME_CHANGE_NUMBER; i++) {
                new RemoteCommand(buttonCommandName) {

                    @Override
                    public void onFailure(BaseCommand.StatusCode errorCode) {
                    }

                }.sendToTV();
            }
            commandSent = true;
        } else {
            new RemoteCommand(buttonCommandName) {
                @Override
                public void onFailure(BaseCommand.StatusCode errorCode) {

                }
            }.sendToTV();
        }
        // Set on both paths, so onActivityResult treats any call here as a recognized command and
        // skips number handling.
        commandSent = true;
        // The toast shows the spoken phrase, not the button name.
        showToast(voiceCommand);
    }

    /**
     * sets url like : browser://open
     */
    public void setApplicationURLWithVoice(String url, final String genelizedCommand) {
        // The URL is kept in recentUrl before the command is sent.
        recentUrl = url;
        new SetBrowserURLCommand(url) {

            @Override
            public void onResponseReady(String rcvdURL) {

            }

            @Override
            public void onFailure(BaseCommand.StatusCode errorCode) {

            }
        }.sendToTV();
        // As with button commands, the toast shows the phrase and commandSent stops the number
        // fallback.
        showToast(genelizedCommand);
        commandSent = true;
    }

    /**
     * Returns the digits of the first match that parses as a number, otherwise the given array.
     */
    private char[] modifyStrArrayIfNeeded(ArrayList<String> matches, char[] strArray) {
        // Walks the alternatives in recognizer order and stops at the first whose whole text
        // parses as an int; for ["channel five", "12"] the first fails and "12" gives 12, so the
        // result is ['1','2']. A leading zero is lost through the int value: "007" becomes ['7'].
        int forNumberDetection = -1;
        for (String text : matches) {
            try {
                forNumberDetection = Integer.parseInt(text);
                break;
            } catch (Exception ex) {

            }
        }

        if (forNumberDetection != -1) {
            return ("" + forNumberDetection).trim().toCharArray();
        }

        // When no alternative is wholly numeric, the caller's characters from the top alternative
        // are used unchanged.
        return strArray;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        ArrayList<String> matches = null;
        // A cancelled recognition or a different request code leaves matches null, so all handling
        // below is skipped and only the super call runs.
        if (requestCode == REQUEST_CODE && resultCode == RESULT_OK) {
            /*
             * Get the list of recognized strings
			 */
            matches = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            if (matches != null) {
                for (String word : matches) {
                    System.out.println("anlasilan sozcukler : " + word);
                }
            }
        }

        // The outer loop runs over the sorted phrase list, so when several alternatives are valid
        // phrases, the one that sorts first wins, not the recognizer's top guess; alternatives
        // "ok" and "menu" send the menu button if "menu" sorts before "ok". Matching ignores case
        // but needs the whole alternative to equal the phrase.
        if (matches != null) {
            // only commands with a mapped button are sent; the first one found wins
            commandSearch:
            for (int i = 0; i < commandList.size(); i++) {
                for (int j = 0; j < matches.size(); j++) {
                    if (matches.get(j).equalsIgnoreCase(commandList.get(i))
                            && commandMap.containsKey(commandList.get(i))) {
                        // The internet phrase opens the browser through a URL command, and every
                        // other matched phrase sends its mapped button.
                        if (commandList.get(i).equalsIgnoreCase(getString(R.string.voice_command_internet))) {
                            setApplicationURLWithVoice("browser://open", commandList.get(i));
                        } else {
                            setRemoteButtonWithVoice(commandMap.get(commandList.get(i)), commandList.get(i));
                        }
                        break commandSearch;
                    }
                }
            }

            // Only the top alternative supplies the default characters for the number fallback.
            char[] strArray = matches.get(0).trim().toCharArray();

            System.out.println("mm>>" + matches.get(0));
            System.out.println("l>>" + strArray.length);

            // commandSent is set only by the send methods above. It is cleared here so that the next
            // result starts out unrecognized, and number handling runs only when no command
            // matched.
            if (commandSent) {
                commandSent = false;
                System.out.println("Voice already recognized");
            } else {
                /* voice recognition didn't worked we must check if number sent or not */
                System.out.println("Voice not recognized. Will look for numbers");
                // A wholly numeric alternative anywhere in the list takes priority over the top
                // alternative's text.
                strArray = modifyStrArrayIfNeeded(matches, strArray);
                String num = "";
                // Builds num one character at a time and clears it whenever it equals the channel
                // phrase plus a space, so only text after that prefix remains. If the phrase were
                // "channel", "channel 42" gives "channel " just before '4', which is then cleared,
                // leaving "42". Text without that exact prefix is kept whole.
                for (char c : strArray) {
                    Log.d("NUMBER", "NUM : " + num);
                    if (num.equalsIgnoreCase(getString(R.string.voice_command_channel) + " ")) {
                        num = "";
                    }
                    num = num + c;
                }
                strArray = num.toCharArray();

                Log.d("VOICE", "NUMBER : " + num);
                try {
                    // Checks only that the whole text is an int; "42" passes, while "channel
                    // forty" fails and shows the not-found toast before leaving the method.
                    Integer.parseInt(num);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    Toast toast = Toast.makeText(getApplicationContext(), R.string.voice_activity_available_command_not_found, Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.TOP, 17, 17);
                    toast.show();
                    return;
                }


                String connectingCharsForToast = "";
                /* to understand keyboard and command */
                TV.KeyboardState keyBoardStatus = tvCommunicator.getTV().getKeyboardStatus();

                // Digits are picked out one by one; any non-digit character, such as a leading
                // minus sign, is skipped.
                for (int j = 0; j < strArray.length; j++) {
                    System.out.println(">>" + strArray[j]);
                    /*
                     * by sending phone numbers to tv , google command changes the numbers so
					 * we make string values of chars
					 */
                    if (numberList.contains(strArray[j])) {
                        // Any keyboard state other than CLOSED sends each digit as its own remote
                        // command. Integer.toString gets the char widened to int, so the command
                        // name is the character code: '4' gives "52".
                        if (keyBoardStatus != KeyboardState.CLOSED) {
                            new RemoteCommand(Integer.toString(strArray[j])) {
                                @Override
                                public void onFailure(BaseCommand.StatusCode errorCode) {
                                }
                            }.sendToTV();
                        } else {
                            String value = "BUTTON_" + strArray[j];
                        }
                        // Digits are collected in every keyboard state, for both the toast and the
                        // channel command.
                        connectingCharsForToast = connectingCharsForToast + strArray[j];
                    }
                }
                /*
                 * if we send the numbers which are not for keyboard then we will send the number to TV
				 */
                if (keyBoardStatus == KeyboardState.CLOSED) {
                    // With the keyboard closed, all collected digits go to the TV as one channel
                    // string, such as "42".
                    new SetChannelCommand(connectingCharsForToast) {

                        @Override
                        public void onFailure(BaseCommand.StatusCode errorCode) {

                        }

                    }.sendToTV();
                }
                // Shows the digits that were found, whichever path sent them.
                showToast(connectingCharsForToast);
            }

        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Same top placement and 17-pixel offsets as the not-found toast in onActivityResult.
     */
    private void showToast(final String command) {
        Toast toast = Toast.makeText(getApplicationContext(), command, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.TOP, 17, 17);
        toast.show();
    }

    @Override
    public void onChannelListChanged() {

    }

    @Override
    public void onTVShutDown() {

    }

    /**
     * custom adapter for listing commands
     */
    public class VoiceCommandAdapter extends BaseAdapter {
        /**
         * Holds the activity's commandList itself, so rows show the phrases in their sorted order.
         */
        private ArrayList<String> items;
        private Context context;

        public VoiceCommandAdapter(ArrayList<String> objects, Context context) {
            super();
            this.items = objects;
            this.context = context;
        }

        @Override
        public View getView(int pos, View view, ViewGroup arg2) {
            // Each call inflates a new row and puts the phrase at pos into its title view.
            View v = ((LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                    R.layout.activity_voice_command_line_row, null);

            TextView commandTextView = (TextView) v
                    .findViewById(R.id.activity_voice_command_line_row_title);
            commandTextView.setText(items.get(pos));

            return v;
        }

        @Override
        public int getCount() {
            // A null list shows no rows.
            return items != null ? items.size() : 0;
        }

        @Override
        public String getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports the same id, 0.
            return 0;
        }
    }

    @Override
    public void onOpenBrowserStateChanged(boolean opened) {

    }

    /**
     * closes this screen when the TV keyboard is not closed
     */
    @Override
    public void onKeyboardStatusReceived(KeyboardState state) {
        Log.d("voice", "onKeyboardStatusReceived");
        if (state != KeyboardState.CLOSED) {
            // runOnUiThread runs the close at once when already on the UI thread and posts it
            // otherwise, so the back action always happens on the UI thread.
            runOnUiThread(new Runnable() {
                public void run() {
                    // This activity does not override onBackPressed, so the default behaviour
                    // finishes it.
                    onBackPressed();
                }
            });
        }
    }

    @Override
    public void onRecordingListChanged() {

    }

    @Override
    public void onReminderListChanged() {

    }

    @Override
    public void onPortalStateChanged(boolean opened) {

    }

    @Override
    public void onFollowMeTVStopped() {

    }
}
