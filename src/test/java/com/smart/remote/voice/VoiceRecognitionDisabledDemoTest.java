package com.smart.remote.voice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.smart.remote.AppTestSupport;
import com.sun.net.httpserver.HttpServer;
import com.welderia.supertvcommunicator.DemoTV;
import com.welderia.supertvcommunicator.VSSuperTVCommunicator;

import java.time.Duration;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import tvstandin.TvStandIn;

/** The accessible voice screen with the DemoTV, answering from the demo channel list. */
@RunWith(RobolectricTestRunner.class)
public class VoiceRecognitionDisabledDemoTest {

    private HttpServer demoList;

    @After
    public void tearDown() {
        VoiceRecognitionActivityTest.end();
        demoList.stop(0);
    }

    @Test
    public void answersFromTheDemoChannelList() throws Exception {
        demoList = TvStandIn.demo("127.0.0.1", 8091, TvStandIn.defaultChannels());
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(200, 0));
        AppTestSupport.initOnWifi();
        VSSuperTVCommunicator.getInstance().setTV(new DemoTV());
        VoiceRecognitionDisabledDemo screen = Robolectric.buildActivity(VoiceRecognitionDisabledDemo.class).setup().get();
        // The screen is ready when the list is loaded and the loading dialog is gone.
        AppTestSupport.await("the demo list", () -> screen.TVChannelList != null && !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(5, screen.TVChannelList.size());
        VoiceRecognitionDisabledActivityTest.clipEnds();

        assertEquals(Arrays.asList("Channel 5."), VoiceRecognitionDisabledActivityTest.speak(screen, "Kids"));
        // From channel 5, channel down gives 4.
        assertEquals(Arrays.asList("Channel down.", "Channel 4."), VoiceRecognitionDisabledActivityTest.speak(screen, "channel down"));
        // Nine lies beyond the five demo channels.
        assertEquals(Arrays.asList("There is no channel 9."), VoiceRecognitionDisabledActivityTest.speak(screen, "channel 9"));
        // No query waits for the DemoTV's answer, so nothing times out and closes the screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        assertFalse(screen.isFinishing());
    }
}
