/*
 * Mirrors text typed on the phone's soft keyboard to the TV's keyboard. On each resume a handler
 * is chosen from the TV's keyboard state. The text watcher then turns each edit of the EditText
 * into handler calls: a single typed character sends the text, and deletions become one delete per
 * removed character. The field keeps one placeholder character at its start, so deleting on a
 * visually empty field still produces an edit. Multi-character insertions and characters the TV
 * does not support are rolled back to the previous text, and an error toast is shown.
 */
package com.smart.remote.main;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ElneRix.R;
import com.smart.remote.keyboard.HTMLKeyboardHandler;
import com.smart.remote.keyboard.KeyboardBaseHandler;
import com.smart.remote.keyboard.UnknownKeyboardHandler;
import com.smart.remote.keyboard.WidgetKeyboardHandler;
import com.welderia.supertvcommunicator.TV;
import com.welderia.supertvcommunicator.VSSuperTVCommunicator;

public class KeyboardActivity extends BaseActivity {

    private KeyboardBaseHandler keyboardHandler;
    private RelativeLayout keyboardlayLayout;
    private EditText txtInput;
    /**
     * The text as it was before the current edit. It is captured in beforeTextChanged and restored
     * when an edit is refused.
     */
    private String previousString = "";
    private InputMethodManager keyboard = null;
    /**
     * Set in onPause so that clearing the field there is not reported to the TV; it is reset on
     * resume.
     */
    private boolean isComingFromPause = false;
    private Boolean isAutoLockOn;

    @Override
    protected void onResume() {
        super.onResume();
        System.out.println("keyboard onresume");
        isComingFromPause = false;
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        // The handler must exist before the length filter below reads its lengthLimit.
        handleKeyboardStatus();
        InputFilter[] FilterArray = new InputFilter[1];
        // The limit also counts the placeholder character.
        FilterArray[0] = new InputFilter.LengthFilter(keyboardHandler.lengthLimit);
        txtInput.setFilters(FilterArray);
        System.out.println("lengthlimit : " + keyboardHandler.lengthLimit);
        // The placeholder gives the field length 1, so the first typed character arrives with
        // s.length() equal to 2.
        if (txtInput.getText().length() == 0) {
            txtInput.setText("\u200B");
        }
        openVirtualKeyboard();
        checkSystemPreference();
    }

    @Override
    protected void onPause() {
        super.onPause();
        isComingFromPause = true;
        // Because isComingFromPause is true, this clearing is not sent to the TV; afterTextChanged
        // then puts the placeholder back.
        txtInput.setText("");
        System.out.println("on pause txtinput length : " + txtInput.getText().length());
    }

    public KeyboardBaseHandler getKeyboardHandler() {
        return keyboardHandler;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The layout id is assigned before super.onCreate; the lookups below expect this layout's
        // views.
        layoutResId = R.layout.keyboardview;
        super.onCreate(savedInstanceState);
        className = "keyboardlayout";

        Button keyboardTabButton = (Button) findViewById(R.id.keyboard_button);
        keyboardTabButton.setSelected(true);

        keyboardlayLayout = (RelativeLayout) findViewById(R.id.keyboardlayout);
        // Tapping the background toggles the soft keyboard and tells the handler the keyboard is
        // closed.
        keyboardlayLayout.setOnClickListener(layoutClickListener);
        txtInput = (EditText) findViewById(R.id.txtInput);
        txtInput.addTextChangedListener(watcher);
        txtInput.setOnEditorActionListener(txtInputActionListener);
    }

    public void handleKeyboardStatus() {
        // With no TV selected, the state stays null and falls through to UnknownKeyboardHandler,
        // so keyboardHandler is never null after this method.
        TV.KeyboardState keyboardState = null;
        if (tvCommunicator.getTV() != null) {
            keyboardState = tvCommunicator.getTV().getKeyboardStatus();
        }
        keyboardHandler = null;
        if (keyboardState == TV.KeyboardState.OPEN_WIDGET) {
            keyboardHandler = new WidgetKeyboardHandler();
        } else if (keyboardState == TV.KeyboardState.OPEN_HTML) {
            keyboardHandler = new HTMLKeyboardHandler();
        } else {
            keyboardHandler = new UnknownKeyboardHandler();
        }
    }

    @Override
    protected void checkSystemPreference() {
        super.checkSystemPreference();
        // With the default value false, the screen is kept on; turning autolock on clears that
        // flag and allows locking.
        isAutoLockOn = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("autolock_pref", false);
        if (!isAutoLockOn) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON, WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON);
        }
    }

    private void showUnSupportedError() {
        Toast toast = Toast.makeText(this.getApplicationContext(), getString(R.string.special_character_error), Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /**
     * Runs the base check, then tells the current handler the keyboard is closed.
     */
    public void checkKeyboardStatus(String classNameString) {
        super.checkKeyboardStatus(classNameString);
        System.out.println("checkKeyboardStatus in keyboard");
        keyboardHandler.handleClosed();
    }

    public void openVirtualKeyboard() {
        txtInput.requestFocus();
        // Focus is requested first; the soft keyboard is shown 200 ms later, posted to the field's
        // own message queue.
        txtInput.postDelayed(new Runnable() {
            public void run() {
                keyboard = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                keyboard.showSoftInput(txtInput, 0);
            }
        }, 200);
    }

    View.OnClickListener layoutClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            keyboard = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            keyboard.toggleSoftInputFromWindow(txtInput.getWindowToken(), 0, 0);
            keyboardHandler.handleClosed();
        }
    };
    TextView.OnEditorActionListener txtInputActionListener = new TextView.OnEditorActionListener() {
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // Done sends the return key, then brings the previous activity's class to the front
            // without animation, reusing an existing instance.
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                keyboardHandler.handleReturnKey();
                overridePendingTransition(0, 0);
                Intent intent = new Intent(getApplicationContext(), BaseActivity.prevActivity.getClass());
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);
                return true;
            }
            return false;
        }
    };
    TextWatcher watcher = new TextWatcher() {
        public void afterTextChanged(Editable s) {
            // An emptied field gets its placeholder back, with the cursor placed after it.
            if (s.length() == 0) {
                txtInput.setText("\u200B");
                txtInput.setSelection(txtInput.getText().toString().length());
            } else if (s.length() > 1) {
                char newCharacter = s.charAt(s.length() - 1);
                // With no TV selected no character is supported.
                boolean charSupported = VSSuperTVCommunicator.getInstance().getTV() != null
                        && VSSuperTVCommunicator.getInstance().getTV().supportsUnicode(newCharacter, keyboardHandler.getKeyboardType());
                if ((s.length() - previousString.length() > 1) || (!charSupported)) {
                    txtInput.setText(previousString);
                    txtInput.setSelection(txtInput.getText().toString().length());

                    // show unsupported character error
                    showUnSupportedError();
                }
            }
        }

        public void beforeTextChanged(CharSequence s, int start, int before, int count) {
            System.out.println("previousString" + s + "  :::: length : " + s.length());
            previousString = s.toString();
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if ((keyboardHandler != null) && (!isComingFromPause)) {
                // With the placeholder in place, a typed character gives a length of at least 2
                // and count 1, and the handler receives the whole text. Removing one character
                // gives before 1 and count 0.
                if ((s.length() > 1) && (count == 1)) {
                    keyboardHandler.sendMessageToTV(s);
                } else if ((before == 1) && (count == 0)) {
                    keyboardHandler.handleDeleteKey();
                } else {
                    // Example: selecting three characters and deleting them gives before 3, count
                    // 0, so three delete keys are sent. Re-inserting the placeholder gives before
                    // 0, count 1 at length 1; it lands here with count 1 and sends nothing.
                    int numberOfdeletedChars = before - count;
                    System.out.println("numberOfdeletedChars : " + numberOfdeletedChars);
                    // Characters deleted at once (nothing typed in their place) are replayed one
                    // by one; the text put back after a refused input is not a deletion.
                    if (count == 0) {
                        for (int i = 0; i < numberOfdeletedChars; i++) {
                            keyboardHandler.handleDeleteKey();
                        }
                    }
                }
            } else {
                System.out.println("KEYBOAR NULLLL or text is set in onPause");
            }
        }
    };

    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Orientations other than landscape and portrait leave the background unchanged.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            keyboardlayLayout.setBackgroundResource(R.drawable.tab_bg_horizontal);
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            keyboardlayLayout.setBackgroundResource(R.drawable.tab_bg);
        }
    }
}
