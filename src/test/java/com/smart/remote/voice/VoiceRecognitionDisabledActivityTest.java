package com.smart.remote.voice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.ContextWrapper;
import android.os.Looper;
import android.speech.tts.TextToSpeech;

import com.smart.remote.AppTestSupport;
import com.welderia.supertvcommunicator.TV;
import com.welderia.supertvcommunicator.VSSuperTVCommunicator;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTextToSpeech;

import tvstandin.TvStandIn;

/** The accessible voice screen against an MB100 stand-in, which answers the state query. */
@RunWith(RobolectricTestRunner.class)
public class VoiceRecognitionDisabledActivityTest {

    private TvStandIn tv;
    private VoiceRecognitionDisabledActivity screen;
    private ActivityController<? extends VoiceRecognitionDisabledActivity> controller;

    /** The English build: the same screen in the package com.welderia.SmartRemote.disableden. */
    public static class EnglishBuild extends VoiceRecognitionDisabledActivity {
        @Override
        public Context getApplicationContext() {
            // Only the package name the screen sees through its application context changes; the
            // ContextWrapper passes every other call to the real context.
            return new ContextWrapper(super.getApplicationContext()) {
                @Override
                public String getPackageName() {
                    return "com.welderia.SmartRemote.disableden";
                }
            };
        }
    }

    @After
    public void tearDown() {
        VoiceRecognitionActivityTest.end();
        tv.stop();
    }

    /** Lets the clip that plays on opening end, so the next press of speak starts recognition. */
    static void clipEnds() {
        // open gives every clip a length of 200 ms, so one second of main looper time is enough
        // for it to finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Presses speak and answers the recogniser with the phrases. */
    static void say(VoiceRecognitionDisabledActivity screen, String... phrases) {
        screen.speakButtonClicked(null);
        // The recognition request can be started after the press returns, so this waits for it
        // before answering. A press while the clip plays only stops the clip, as the main test
        // shows.
        AppTestSupport.await("recognition", () -> shadowOf(screen).peekNextStartedActivityForResult() != null);
        VoiceRecognitionActivityTest.say(screen, phrases);
    }

    /** Says the phrase and returns what is then spoken. */
    static List<String> speak(VoiceRecognitionDisabledActivity screen, String phrase) {
        // Counting the spoken texts first lets the returned list hold only this command's answer,
        // although the shadow keeps every utterance.
        int before = shadowOf(screen.tts).getSpokenTextList().size();
        say(screen, phrase);
        // Returns as soon as one new utterance is recorded.
        AppTestSupport.await("an answer to " + phrase, () -> shadowOf(screen.tts).getSpokenTextList().size() > before);
        List<String> spoken = shadowOf(screen.tts).getSpokenTextList();
        return spoken.subList(before, spoken.size());
    }

    private void open(TvStandIn standIn) throws Exception {
        open(standIn, VoiceRecognitionDisabledActivity.class);
    }

    private void open(TvStandIn standIn, Class<? extends VoiceRecognitionDisabledActivity> build) throws Exception {
        // MediaInfo(200, 0) makes each clip last 200 ms with no preparation delay, which clipEnds
        // relies on.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(200, 0));
        tv = VoiceRecognitionActivityTest.select(standIn);
        controller = Robolectric.buildActivity(build).setup();
        screen = controller.get();
        AppTestSupport.await("the channel list, volume and programme", () -> screen.TVChannelList != null
                && !ShadowDialog.getLatestDialog().isShowing() && screen.handleVolume == tv.volume
                && screen.handleChannelIndex == tv.currentRsn);
        clipEnds();
    }

    /**
     * Compares the whole list, so a missing or extra utterance fails.
     */
    private void expect(String phrase, String... answer) {
        assertEquals(Arrays.asList(answer), speak(screen, phrase));
    }

    @Test
    public void spokenCommandsActAndAnswer() throws Exception {
        // The English build speaks US English where the device has it.
        ShadowTextToSpeech.addLanguageAvailability(Locale.US);
        open(new TvStandIn(TvStandIn.Model.MB100, "127.0.0.2"), EnglishBuild.class);
        // The init callback is fired by hand. The language is chosen inside it, and nothing is
        // spoken on init.
        shadowOf(screen.tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        assertEquals(Locale.US, shadowOf(screen.tts).getCurrentLanguage());
        assertTrue(shadowOf(screen.tts).getSpokenTextList().isEmpty());
        assertEquals(5, screen.TVChannelList.size());
        assertEquals(20, screen.handleVolume);
        assertEquals(1, screen.handleChannelIndex);

        // Volume moves in steps of 5, so 20 becomes 25 and the next quieter brings it back to 20.
        expect("volume up", "Volume up.", "The volume is 25.");
        AppTestSupport.await("volume 25", () -> tv.volume == 25);
        expect("quieter", "Quieter.", "The volume is 20.");
        AppTestSupport.await("volume 20", () -> tv.volume == 20);
        expect("mute", "Sound switched.");
        AppTestSupport.await("muted", () -> tv.muted);
        expect("next channel", "Next channel.", "Channel 2.");
        AppTestSupport.await("channel 2", () -> tv.currentRsn == 2);
        expect("channel down", "Channel down.", "Channel 1.");
        AppTestSupport.await("channel 1", () -> tv.currentRsn == 1);
        expect("channel 4", "Channel 4.");
        AppTestSupport.await("channel 4", () -> tv.currentRsn == 4);
        expect("volume 30", "The volume is 30.");
        // Setting a volume by number also leaves the TV unmuted after the earlier mute.
        AppTestSupport.await("volume 30", () -> tv.volume == 30 && !tv.muted);
        // A channel can be named by its name: Kids is the fifth channel.
        expect("Kids", "Channel 5.");
        AppTestSupport.await("channel 5", () -> tv.currentRsn == 5);
        // Cleared so the waits below find the keys this source phrase sends, not older ones.
        tv.clearCommands();
        expect("source 2", "Source 2.");
        assertTrue(tv.waitFor("code=\"1056\"", 3000) != null && tv.waitFor("code=\"1002\"", 3000) != null);
        expect("turn on", "The TV is already on.");
        // The result with no list is followed by an unknown phrase, which gets the not-available
        // answer.
        say(screen, (String[]) null); // a result with no list of phrases
        expect("what", "This command is not available.");

        say(screen, "help");
        // Help plays a clip instead of speaking.
        AppTestSupport.await("the help clip", () -> screen.mp.isPlaying());
        screen.speakButtonClicked(null);
        assertFalse("a press stops the clip", screen.mp.isPlaying());
        expect("close application", "Goodbye.");
        assertTrue(screen.isFinishing());

        // Closed, the screen hears no more from the TV: opened again, only the new one loads.
        controller.pause().stop().destroy();
        // The old instance is destroyed and its list cleared. Once the new screen has loaded, the
        // old list still being null shows the library no longer delivers to it.
        VoiceRecognitionDisabledActivity closed = screen;
        closed.TVChannelList = null;
        screen = Robolectric.buildActivity(EnglishBuild.class).setup().get();
        AppTestSupport.await("the channel list", () -> screen.TVChannelList != null);
        assertNull(closed.TVChannelList);
    }

    /** On MB100 v2 and MB90 too, each query gets its own answer and the state query is answered. */
    @Test
    public void otherProtocolsAnswerAndAct() throws Exception {
        for (TvStandIn.Model model : new TvStandIn.Model[] { TvStandIn.Model.MB100V2, TvStandIn.Model.MB90 }) {
            open(new TvStandIn(model, "127.0.0.2"));
            // The message names the model that failed.
            assertEquals(model + " channels", 5, screen.TVChannelList.size());
            expect("volume up", "Volume up.", "The volume is 25.");
            AppTestSupport.await("volume 25", () -> tv.volume == 25);
            expect("next channel", "Next channel.", "Channel 2.");
            AppTestSupport.await("channel 2", () -> tv.currentRsn == 2);
            tearDown();
        }
    }

    @Test
    public void stepsAndNumbersStopAtTheirBounds() throws Exception {
        TvStandIn standIn = new TvStandIn(TvStandIn.Model.MB100, "127.0.0.2");
        // Removes the element at index 3, channel 4, leaving a gap after channel 3.
        standIn.channels.remove(3); // channels 1, 2, 3, 5
        // The TV starts at the top: volume 100 and the last channel, 5.
        standIn.volume = 100;
        standIn.currentRsn = 5;
        open(standIn);
        tv.clearCommands();
        expect("volume up", "The volume is at its highest.");
        expect("channel up", "This is the last channel.");
        tv.volume = 0;
        tv.currentRsn = 1;
        expect("volume down", "The volume is at its lowest.");
        expect("previous channel", "This is the first channel.");
        tv.currentRsn = 3;
        // From channel 3 the next number, 4, is not in the list.
        expect("channel up", "The next channel is not in the list.");
        expect("channel 4", "There is no channel 4.");
        expect("source 12", "There is no source 12.");
        // 120 is outside the range 0 to 100.
        expect("volume 120", "120 is not a volume. Say a volume from 0 to 100.");
        assertTrue(tv.commands().stream().allMatch(c -> c.startsWith("GET ")));
    }

    @Test
    public void inStandbyOnlyTurnOnActs() throws Exception {
        TvStandIn standIn = new TvStandIn(TvStandIn.Model.MB100, "127.0.0.2");
        standIn.tvState = "STANDBY";
        open(standIn);
        expect("channel 2", "The TV is in standby. Say turn on to switch it on.");
        expect("next channel", "The TV is in standby. Say turn on to switch it on.");
        expect("turn on", "Turning the TV on.");
        AppTestSupport.await("the TV on", () -> "DEFAULT".equals(tv.tvState));
        // Still channel 1, so the channel 2 request made in standby was not carried out.
        assertEquals(1, tv.currentRsn);
    }

    @Test
    public void shutdownAndLostConnectionAreSpokenAndClose() throws Exception {
        open(new TvStandIn(TvStandIn.Model.MB100, "127.0.0.2"));
        // The screen speaks the switch-off and closes.
        tv.shutDown();
        AppTestSupport.await("closed on shutdown", screen::isFinishing);
        assertEquals("The TV was switched off.", shadowOf(screen.tts).getLastSpokenText());

        // Opened with no TV known, the screen has no speech; a TV chosen later (as the watch
        // does) and switched off still closes it.
        VoiceRecognitionActivityTest.end();
        TV known = VSSuperTVCommunicator.getInstance().getTV();
        // Clears the library's static selected TV by reflection, so the screen opens with no TV
        // known.
        Field selected = VSSuperTVCommunicator.class.getDeclaredField("selectedTV");
        selected.setAccessible(true);
        selected.set(null, null);
        // The TV is chosen and connected only after this screen opens, and the screen still
        // receives the channel list.
        VoiceRecognitionDisabledActivity bare = Robolectric.buildActivity(VoiceRecognitionDisabledActivity.class).setup().get();
        tv.tvState = "DEFAULT";
        // The same TV object is marked online again and selected, as a later choice of TV would
        // do.
        known.setOnline(true);
        VSSuperTVCommunicator.getInstance().setTV(known);
        VSSuperTVCommunicator.getInstance().startConnection();
        AppTestSupport.await("the channel list", () -> bare.TVChannelList != null);
        tv.shutDown();
        AppTestSupport.await("closed on shutdown", bare::isFinishing);

        // The TV is switched on again and the screen opened anew.
        VoiceRecognitionActivityTest.end();
        tv.tvState = "DEFAULT";
        VSSuperTVCommunicator.getInstance().getTV().setOnline(true);
        screen = Robolectric.buildActivity(VoiceRecognitionDisabledActivity.class).setup().get();
        AppTestSupport.await("the channel list", () -> screen.TVChannelList != null);
        tv.stop();
        AppTestSupport.await("closed on a lost connection", screen::isFinishing);
        assertEquals("The connection to the TV was lost.", shadowOf(screen.tts).getLastSpokenText());
    }
}
