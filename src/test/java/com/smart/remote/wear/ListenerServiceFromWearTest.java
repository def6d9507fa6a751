package com.smart.remote.wear;

import static com.smart.remote.AppTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.Wearable;
import com.smart.remote.AppTestSupport;
import com.welderia.supertvcommunicator.MB100TV;
import com.welderia.supertvcommunicator.MB90TV;
import com.welderia.supertvcommunicator.VSSuperTVCommunicator;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import tvstandin.TvStandIn;

/** The watch bridge, with the watch stand-in as the watch and TV stand-ins at the saved address. */
@RunWith(RobolectricTestRunner.class)
public class ListenerServiceFromWearTest {

    /**
     * The library is a singleton, shared by the service and the test.
     */
    private final VSSuperTVCommunicator lib = VSSuperTVCommunicator.getInstance();
    private final List<TvStandIn> tvs = new ArrayList<>();
    private ListenerServiceFromWear service;

    @Before
    public void setUp() throws Exception {
        service = Robolectric.buildService(serviceForTheWatch(AppTestSupport.initOnWifi())).create().get();
        Wearable.connectedNodes.add(new Node("watch"));
    }

    @After
    public void tearDown() {
        lib.endConnection();
        lib.doCleanup();
        Wearable.connectedNodes.clear();
        Wearable.sentMessages.clear();
        tvs.forEach(TvStandIn::stop);
    }

    /** The class Google Play services starts for a watch message: the app's service for BIND_LISTENER. */
    @SuppressWarnings("unchecked")
    private static Class<ListenerServiceFromWear> serviceForTheWatch(Context app) throws ClassNotFoundException {
        Intent bind = new Intent("com.google.android.gms.wearable.BIND_LISTENER").setPackage(app.getPackageName());
        // This is null when the app's package declares no service for this action, which the next
        // line turns into a failure.
        ResolveInfo found = app.getPackageManager().resolveService(bind, 0);
        assertNotNull("no service for " + bind.getAction(), found);
        return (Class<ListenerServiceFromWear>) Class.forName(found.serviceInfo.name);
    }

    private void watchSends(String path) {
        service.onMessageReceived(new MessageEvent(path));
    }

    /** Waits until the watch has heard message count times. */
    private void watchHears(String message, int count) {
        // Counts messages with exactly this path among all sent so far, earlier ones included. The
        // wait ends when that total equals count.
        await(message, () -> Collections.frequency(
                Wearable.sentMessages.stream().map(MessageEvent::getPath).toList(), message) == count);
    }

    private TvStandIn tv(TvStandIn.Model model, String ip) throws Exception {
        TvStandIn tv = new TvStandIn(model, ip);
        tvs.add(tv);
        return tv.start();
    }

    private MB90TV saveMb90(String ip) {
        MB90TV saved = new MB90TV();
        saved.setIpAddress(ip);
        saved.setMacAddress("02:00:7f:00:00:02");
        saved.setPort(4630);
        saved.setStatusPort(4640);
        // Written as the saved TV, which the watch's Connect then uses.
        saved.saveTV(service);
        return saved;
    }

    @Test
    public void watchConnectsSendsKeysHearsEventsAndDisconnects() throws Exception {
        // the system destroys the service and starts it again: the old one hears nothing more
        service.onDestroy();
        // A fresh instance. The exact counts below hold only if the destroyed instance no longer
        // relays.
        service = Robolectric.buildService(ListenerServiceFromWear.class).create().get();
        TvStandIn tv = tv(TvStandIn.Model.MB90, "127.0.0.2");
        saveMb90(tv.ip);
        service.onPeerConnected(new Node("watch"));
        watchHears("HandheldWearConnection", 1);

        watchSends("Connect");
        watchHears("TVConnectionEstablished", 1);
        // An MB90 connection also tells the watch that a second connection is not supported.
        watchHears("MultipleConnectionNotSupported", 1);
        watchSends("BUTTON_OK");
        assertNotNull(tv.waitFor("key 1053", 5000));

        tv.shutDown();
        watchHears("TVConnectionLost", 1);
        watchSends("Disconnect");
        // isTCPConnectionAvailable turns true once the connection has ended.
        await("connection ended", lib::isTCPConnectionAvailable);
        watchSends("Connect");
        // The second Connect sends a second established message, while the lost count stays at
        // one.
        watchHears("TVConnectionEstablished", 2);
        watchHears("TVConnectionLost", 1);
    }

    @Test
    public void connectIsRefusedWithNoSavedTvWhileThePhoneIsConnectedAndWhenTheTvIsDown() throws Exception {
        watchSends("Connect");
        watchHears("NoSavedTVAvailable", 1);

        MB90TV saved = saveMb90("127.0.0.2");
        watchSends("Connect");
        watchHears("onConnectionProblemOccured", 1);

        tv(TvStandIn.Model.MB90, "127.0.0.2");
        saved.setOnline(true);
        lib.setTV(saved);
        lib.startConnection();
        // The phone now holds the connection, so isTCPConnectionAvailable is false and the watch's
        // Connect is rejected.
        await("phone connected", () -> !lib.isTCPConnectionAvailable());
        watchSends("Connect");
        watchHears("ConnectionRejected", 1);
    }

    @Test
    public void aKeyWithNoTvSelectedGoesToTheSavedTv() throws Exception {
        Field selected = VSSuperTVCommunicator.class.getDeclaredField("selectedTV");
        selected.setAccessible(true);
        // Clears the static selectedTV. With no TV saved either, the first key selects nothing.
        selected.set(null, null);
        watchSends("BUTTON_OK");
        assertNull(lib.getTV());

        TvStandIn tv = tv(TvStandIn.Model.MB100, "127.0.0.3");
        MB100TV saved = new MB100TV("1");
        saved.setIpAddress(tv.ip);
        saved.setMacAddress(tv.mac);
        saved.setAppsUrl("http://127.0.0.3:8080/apps/");
        saved.saveTV(service);
        watchSends("BUTTON_OK");
        assertNotNull(tv.waitFor("code=\"1053\"", 5000));
        // The key selected the saved TV in the library.
        assertEquals(tv.mac, lib.getTV().getMacAddress());

        watchSends("Connect");
        // With an MB100, the watch is told that several connections are supported.
        watchHears("MultipleConnectionSupported", 1);
    }
}
