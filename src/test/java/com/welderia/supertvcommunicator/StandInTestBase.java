package com.welderia.supertvcommunicator;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import tvstandin.TvStandIn;
import tvstandin.TvStandIn.Model;

/**
 * Runs the library against TV stand-ins on loopback, as an app uses it: search, select, connect,
 * commands, listeners. Every listener call is written to events; command answers go to answers.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class StandInTestBase implements TVDetectionListener, ConnectionListener, StatusListener {

    /**
     * A singleton shared by every test, so each test must leave it disconnected.
     */
    final VSSuperTVCommunicator lib = VSSuperTVCommunicator.getInstance();
    final List<String> events = new ArrayList<>();
    final List<Object> answers = new ArrayList<>();
    private final List<TvStandIn> tvs = new ArrayList<>();

    @Before
    public void setUp() {
        Context context = RuntimeEnvironment.getApplication();
        lib.init(context);
        // Robolectric's connectivity shadow is set to report a connected Wi-Fi network, for code
        // that asks ConnectivityManager.
        shadowOf(context.getSystemService(ConnectivityManager.class)).setNetworkInfo(ConnectivityManager.TYPE_WIFI,
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
                        true, NetworkInfo.State.CONNECTED));
    }

    @After
    public void tearDown() {
        disconnect();
        tvs.forEach(TvStandIn::stop);
    }

    /** Ends the connection as the app does when it leaves a TV. */
    void disconnect() {
        // Same order as the app: touchpad, then connection, then cleanup.
        lib.closeTouchPadConnection();
        lib.endConnection();
        lib.doCleanup();
        // Cleared so the next awaits cannot match events from an earlier connection.
        events.clear();
        answers.clear();
    }

    TvStandIn start(TvStandIn tv) throws Exception {
        // Registered before starting, so tearDown stops it even if start throws.
        tvs.add(tv);
        return tv.start();
    }

    /** Runs the search until the TV at ip is found, then stops it. */
    TV find(String ip) {
        lib.setTVDetectionListener(this);
        lib.startDetectTVs();
        await(() -> events.contains("found " + ip));
        lib.stopDetectTvs(false);
        // The found list is read after the search stops. get() throws if no TV has this address.
        return lib.getFoundTVList().stream().filter(t -> ip.equals(t.getIpAddress())).findFirst().get();
    }

    /** Finds the TV by search, selects it and connects to it. */
    TvStandIn connect(TvStandIn tv) throws Exception {
        start(tv);
        pick(tv);
        return tv;
    }

    /** Selects the running TV, as found by search, and connects to it. */
    void pick(TvStandIn tv) {
        lib.setTV(find(tv.ip));
        lib.addConnectionListener(this);
        lib.addStatusListener(this);
        lib.startConnection();
        // startConnection returns before the connection is made; the listener event marks it.
        await(() -> events.contains("connected"));
    }

    TvStandIn connect(Model model) throws Exception {
        return connect(new TvStandIn(model, "127.0.0.2"));
    }

    /** Asks the TV for its volume; the answer, or the failure, goes to answers. */
    void askVolume() {
        new GetVolumeCommand() {
            @Override
            public void onResponseReady(int volume) {
                answers.add(volume);
            }

            @Override
            public void onFailure(StatusCode reason) {
                answers.add(reason);
            }
        }.sendToTV();
    }

    /** Runs the main looper's posted work until the condition holds, for up to 10 s. */
    void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Work posted to the main looper runs only when it is idled here. Listener calls made
            // that way appear in events only between polls.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                // The message lists what did arrive, to show how far the exchange got.
                fail("timed out; events " + events + ", answers " + answers);
            }
            try {
                // A short pause between polls to give the other threads time.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt ends the test as a failure rather than being swallowed.
                throw new AssertionError(e);
            }
        }
    }

    /** Waits for the n-th answer and returns it. */
    Object answer(int n) {
        await(() -> answers.size() > n);
        return answers.get(n);
    }

    @Override
    public int onTVFound(TV tv) {
        events.add("found " + tv.getIpAddress());
        return 0;
    }

    @Override
    public void onTvDetectionStarted() {
        events.add("search started");
    }

    @Override
    public void onTvDetectionStopped(boolean end) {
        events.add("search stopped");
    }

    @Override
    public void onConnectionEstablished() {
        events.add("connected");
    }

    @Override
    public void onConnectionProblemOccured(int problemType) {
        events.add("problem " + problemType);
    }

    @Override
    public void onTouchpadConnectionEstablished() {
        events.add("touchpad");
    }

    @Override
    public void onKeyboardStatusReceived(TV.KeyboardState state) {
        events.add("keyboard " + state);
    }

    @Override
    public void onOpenBrowserStateChanged(boolean opened) {
        events.add("browser " + opened);
    }

    @Override
    public void onTVShutDown() {
        events.add("shut down");
    }

    @Override
    public void onFollowMeTVStopped() {
        events.add("follow TV stopped");
    }

    @Override
    public void onPortalStateChanged(boolean opened) {
        events.add("portal " + opened);
    }

    @Override
    public void onRecordingListChanged() {
        events.add("records changed");
    }

    @Override
    public void onReminderListChanged() {
        events.add("reminders changed");
    }

    @Override
    public void onChannelListChanged() {
        events.add("channels changed");
    }
}
