package com.smart.remote;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.welderia.supertvcommunicator.VSSuperTVCommunicator;

import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * What the app's tests share: the communicator initialised behind the licence check on a
 * connected Wi-Fi, and waiting for work posted to the main looper.
 */
public final class AppTestSupport {

    private AppTestSupport() {
    }

    /** Initialises the communicator (as SplashActivity does) with Wi-Fi connected. */
    public static Context initOnWifi() {
        Context context = RuntimeEnvironment.getApplication();
        VSSuperTVCommunicator.getInstance().init(context);
        setWifi(context, true);
        return context;
    }

    public static void setWifi(Context context, boolean connected) {
        shadowOf(context.getSystemService(ConnectivityManager.class)).setNetworkInfo(ConnectivityManager.TYPE_WIFI,
                ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED
                        : NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                        connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
    }

    /** Runs the main looper's posted work until the condition holds, for up to 10 s. */
    public static void await(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
