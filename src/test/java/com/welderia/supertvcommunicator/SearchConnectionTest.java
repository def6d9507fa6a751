package com.welderia.supertvcommunicator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static tvstandin.TvStandIn.Model.MB100;
import static tvstandin.TvStandIn.Model.MB100V2;
import static tvstandin.TvStandIn.Model.MB90;

import android.preference.PreferenceManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import tvstandin.TvStandIn;

/** TV search; connect, reconnect and end; status messages; a command with no answer. */
public class SearchConnectionTest extends StandInTestBase {

    @Test
    public void searchFindsEachTvOnce() throws Exception {
        start(new TvStandIn(MB90, "127.0.0.2"));
        start(new TvStandIn(MB100, "127.0.0.3"));
        lib.setTVDetectionListener(this);
        lib.startDetectTVs();
        await(() -> events.contains("found 127.0.0.2") && events.contains("found 127.0.0.3"));
        lib.stopDetectTvs(true);
        await(() -> events.contains("search stopped"));
        assertTrue(events.contains("search started"));
        // The search may hear a TV more than once, but it must report each address only once: two
        // TVs give exactly two "found" events and two list entries.
        assertEquals(2, events.stream().filter(e -> e.startsWith("found")).count());
        List<TV> found = lib.getFoundTVList();
        assertEquals(2, found.size());
        MB90TV mb90 = (MB90TV) found.stream().filter(t -> t instanceof MB90TV).findFirst().get();
        assertEquals(4630, mb90.getPort());
        assertEquals(4640, mb90.getStatusPort());
        MB100TV mb100 = (MB100TV) found.stream().filter(t -> t instanceof MB100TV).findFirst().get();
        assertEquals("http://127.0.0.3:8080/apps/", mb100.getAppsUrl());
        assertEquals("Stand-in MB100", mb100.getName());
    }

    @Test
    public void connectsToEachModelReconnectsAndEnds() throws Exception {
        for (TvStandIn.Model model : TvStandIn.Model.values()) {
            // Each model gets its own address, 127.0.0.(2 + ordinal); for example, ordinal 0 gives
            // 127.0.0.2.
            TvStandIn tv = connect(new TvStandIn(model, "127.0.0." + (2 + model.ordinal())));
            // The version the TV reports omits the V2 suffix, so MB100V2 must read back as
            // "MB100".
            assertEquals(model.name().replace("V2", ""), lib.getTV().getVersion().toUpperCase());
            if (model == MB90) {
                // The TV goes away and comes back: the app reconnects.
                tv.stop();
                await(() -> lib.isTCPConnectionAvailable());
                start(new TvStandIn(MB90, tv.ip));
                events.clear();
                lib.reconnectToTV();
                await(() -> events.contains("connected"));
                assertFalse(lib.isTCPConnectionAvailable());
            }
            lib.endConnection();
            assertTrue(lib.isTCPConnectionAvailable());
            disconnect();
        }
        // A read that fails with no message is a connection problem too.
        lib.addConnectionListener(this);
        // These two static fields replace the handler's socket and reader: readLine throws an
        // IOException whose message is null, and the handler must still report problem 0 and mark
        // the TV offline.
        VSSuperTVCommunicator.socket = new Socket();
        VSSuperTVCommunicator.in = new BufferedReader(new StringReader("")) {
            @Override
            public String readLine() throws IOException {
                throw new IOException();
            }
        };
        new MB90ResponseHandler().run();
        await(() -> events.contains("problem 0"));
        assertFalse(lib.getTV().isOnline());
    }

    /** A malformed MB90 reply does not end the search: a TV answering after it is found. */
    @Test
    public void searchGoesOnAfterAMalformedReply() throws Exception {
        try (DatagramSocket probes = new DatagramSocket(new InetSocketAddress("127.0.0.1", 4950));
                DatagramSocket tv = new DatagramSocket(new InetSocketAddress("127.0.0.3", 0))) {
            lib.setTVDetectionListener(this);
            lib.startDetectTVs();
            DatagramPacket probe = new DatagramPacket(new byte[100], 100);
            probes.setSoTimeout(10000);
            probes.receive(probe);
            // The bad reply is the reply prefix with none of its fields; the good one is a full
            // MB90 reply.
            byte[] bad = "vr_tv".getBytes(), good = "vr_tv_query_rsp 4630 mb90 02:00:7f:00:00:03 4640 0 1 Hall 370".getBytes();
            probes.send(new DatagramPacket(bad, bad.length, probe.getSocketAddress()));
            tv.send(new DatagramPacket(good, good.length, probe.getSocketAddress()));
            await(() -> events.contains("found 127.0.0.3"));
            lib.stopDetectTvs(false);
        }
    }

    @Test
    public void statusMessagesReachListenersAndTheTvState() throws Exception {
        // Each model goes through the same status sequence, and the TV object's fields are checked
        // after each listener event.
        for (TvStandIn.Model model : new TvStandIn.Model[] { MB90, MB100, MB100V2 }) {
            TvStandIn tv = connect(model);
            TV state = lib.getTV();
            tv.keyboard(1);
            await(() -> events.contains("keyboard OPEN_WIDGET"));
            assertEquals(TV.KeyboardState.OPEN_WIDGET, state.getKeyboardStatus());
            tv.keyboard(2);
            await(() -> events.contains("keyboard OPEN_HTML"));
            tv.keyboard(0);
            await(() -> events.contains("keyboard CLOSED"));
            assertEquals(TV.KeyboardState.CLOSED, state.getKeyboardStatus());
            tv.browser(true);
            await(() -> events.contains("browser true"));
            assertEquals(TV.OpenBrowserState.OPEN, state.getOpenBrowserState());
            tv.browser(false);
            await(() -> events.contains("browser false"));
            tv.portal(true);
            await(() -> events.contains("portal true"));
            tv.portal(false);
            await(() -> events.contains("portal false"));
            tv.tvState("EPG");
            await(() -> state.getTvState() == TV.TVState.EPG);
            tv.followTvStopped();
            await(() -> events.contains("follow TV stopped"));
            // The recording, reminder and channel-list messages are only sent for the models other
            // than MB90.
            if (model != MB90) {
                tv.recordsChanged();
                tv.remindersChanged();
                tv.channelListChanged();
                await(() -> events.containsAll(Arrays.asList("records changed", "reminders changed", "channels changed")));
            }
            tv.shutDown();
            await(() -> events.contains("shut down"));
            assertFalse(state.isOnline());
            disconnect();
            tv.stop();
        }
    }

    /** Ended twice as a user does: each normal end forgets the local port the connection had. */
    @Test
    public void aNormalEndForgetsTheLocalPort() throws Exception {
        connect(MB90);
        lib.endConnection();
        // The sleep is outside the looper, so the ended connection's other threads can finish
        // before reconnecting.
        Thread.sleep(300);
        events.clear();
        lib.reconnectToTV();
        await(() -> events.contains("connected"));
        lib.endConnection();
        // The default of -1 is returned only if the key is absent, so 0 means the end wrote the
        // port back as zero.
        assertEquals(0, PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getInt("localPort", -1));
    }

    @Test
    public void unansweredCommandTimesOut() throws Exception {
        connect(MB90);
        // queued and never sent, so never answered
        new GetRecLibList() {
            @Override
            public void onFailure(StatusCode reason) {
                answers.add(reason);
            }
        }.sendToTV();
        // 14 s of looper time give no answer; one more second gives the timeout, so it fires after
        // between 14 and 15 s.
        ShadowLooper.idleMainLooper(14, TimeUnit.SECONDS);
        assertTrue(answers.isEmpty());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(BaseCommand.StatusCode.VS_STATUS_TIMEOUT, answer(0));
        // The failed command waits no more: the next answer goes to the next command.
        askVolume();
        assertEquals(20, answer(1));
    }
}
