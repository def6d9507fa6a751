package com.smart.remote.voice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.speech.RecognizerIntent;

import com.smart.remote.AppTestSupport;
import com.smart.remote.main.FullLayoutActivity;
import com.welderia.supertvcommunicator.ConnectionListener;
import com.welderia.supertvcommunicator.TV;
import com.welderia.supertvcommunicator.TVDetectionListener;
import com.welderia.supertvcommunicator.VSSuperTVCommunicator;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import tvstandin.TvStandIn;

/** The voice command screen, opened from the full remote's voice button. */
@RunWith(RobolectricTestRunner.class)
public class VoiceRecognitionActivityTest {

    private TvStandIn tv;

    @After
    public void tearDown() {
        end();
        tv.stop();
    }

    /**
     * Resets the library singleton in three steps: the touchpad link, then the main connection,
     * then cleanup. Other test classes call it as their shared teardown.
     */
    static void end() {
        VSSuperTVCommunicator lib = VSSuperTVCommunicator.getInstance();
        lib.closeTouchPadConnection();
        lib.endConnection();
        lib.doCleanup();
    }

    /** Starts a stand-in, searches until it is found and selects it, as SearchActivity does. */
    static TvStandIn select(TvStandIn tv) throws Exception {
        AppTestSupport.initOnWifi();
        tv.start();
        VSSuperTVCommunicator lib = VSSuperTVCommunicator.getInstance();
        // A one-element array lets the anonymous listener hand the found TV back, since a plain
        // local could not be assigned inside it.
        TV[] found = new TV[1];
        lib.setTVDetectionListener(new TVDetectionListener() {
            // Returns 0 and keeps the TV most recently reported.
            public int onTVFound(TV t) {
                found[0] = t;
                return 0;
            }

            public void onTvDetectionStarted() {
            }

            public void onTvDetectionStopped(boolean end) {
            }
        });
        lib.startDetectTVs();
        // Polls found[0] until detection has reported a TV; only then is detection stopped and
        // that TV selected.
        AppTestSupport.await("the TV found", () -> found[0] != null);
        lib.stopDetectTvs(false);
        lib.setTV(found[0]);
        return tv;
    }

    /** Answers the recogniser the activity asked for with the phrases (null: with no list). */
    static void say(Activity activity, String... phrases) {
        ShadowActivity shadow = shadowOf(activity);
        // Takes the pending request off the shadow, so each call needs one new
        // startActivityForResult. With none pending, the call returns null and reading .intent
        // fails.
        Intent request = shadow.getNextStartedActivityForResult().intent;
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, request.getAction());
        // The result is delivered through the shadow at once. With phrases null, EXTRA_RESULTS is
        // put as a null list, which is the case of a result with no phrases.
        shadow.receiveResult(request, Activity.RESULT_OK, new Intent().putStringArrayListExtra(
                RecognizerIntent.EXTRA_RESULTS, phrases == null ? null : new ArrayList<>(Arrays.asList(phrases))));
    }

    private static void speak(VoiceRecognitionActivity voice, String... phrases) {
        voice.speakButtonClicked(null);
        say(voice, phrases);
    }

    /**
     * Matches the whole attribute code="...", so code 1016 does not match 10160. Only commands
     * written in that attribute form are counted.
     */
    private long keys(String code) {
        return tv.commands().stream().filter(c -> c.contains("code=\"" + code + "\"")).count();
    }

    @Test
    public void phrasesSendKeysUrlChannelAndDigits() throws Exception {
        tv = select(new TvStandIn(TvStandIn.Model.MB100, "127.0.0.2"));
        boolean[] connected = new boolean[1];
        // Added before the full remote is built, so the connection the remote starts is not
        // missed.
        VSSuperTVCommunicator.getInstance().addConnectionListener(new ConnectionListener() {
            public void onConnectionEstablished() {
                connected[0] = true;
            }

            public void onConnectionProblemOccured(int problemType) {
            }

            public void onTouchpadConnectionEstablished() {
            }
        });
        FullLayoutActivity remote = Robolectric.buildActivity(FullLayoutActivity.class).setup().get();
        AppTestSupport.await("connected", () -> connected[0]);
        // The voice button is found by its view tag. The intent it starts is kept and reused later
        // to open the screen again.
        remote.getWindow().getDecorView().findViewWithTag("BUTTON_VOICE").performClick();
        Intent open = shadowOf(remote).getNextStartedActivity();
        assertEquals(VoiceRecognitionActivity.class.getName(), open.getComponent().getClassName());
        VoiceRecognitionActivity voice = Robolectric.buildActivity(VoiceRecognitionActivity.class, open).setup().get();

        // Any alternative may name the command, in any case; a volume step repeats the key.
        speak(voice, "volume please", "Volume Up");
        // Of the two alternatives, only the second, in mixed case, names a command. Volume up
        // sends the key five times.
        AppTestSupport.await("five volume keys", () -> keys("1016") == 5);
        assertEquals("volume up", ShadowToast.getTextOfLatestToast());
        speak(voice, "internet");
        AppTestSupport.await("the browser URL", () -> "browser://open".equals(tv.browserUrl));
        // Still five, so the browser phrase added no volume keys.
        assertEquals(5, keys("1016"));
        speak(voice, "all channels");
        AppTestSupport.await("the channel list key", () -> keys("1045") == 1);
        speak(voice, "channel 3");
        AppTestSupport.await("channel 3", () -> tv.currentRsn == 3);
        assertEquals("3", ShadowToast.getTextOfLatestToast());
        // Cleared so the emptiness check below covers only the unknown phrase and the result with
        // no list.
        tv.clearCommands();
        speak(voice, "hello there");
        // The toast is read straight after speak, so an unmatched phrase must be answered without
        // any wait.
        assertEquals("Command not found.", ShadowToast.getTextOfLatestToast());
        speak(voice, (String[]) null); // a result with no list of phrases
        assertTrue(tv.commands().isEmpty());

        // The TV keyboard opening closes the screen; opened again, a number is typed.
        tv.keyboard(1);
        AppTestSupport.await("the screen closed", voice::isFinishing);
        // A new instance, built from the same intent the remote sent.
        voice = Robolectric.buildActivity(VoiceRecognitionActivity.class, open).setup().get();
        tv.clearCommands();
        speak(voice, "42");
        AppTestSupport.await("typed digits", () -> keys("52") == 1 && keys("50") == 1);
        // Exactly two commands, one key for each digit of 42 and nothing else.
        assertEquals(2, tv.commands().size());
    }
}
