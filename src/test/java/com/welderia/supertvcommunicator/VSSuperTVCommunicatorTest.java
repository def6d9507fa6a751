package com.welderia.supertvcommunicator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.content.ContextWrapper;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VSSuperTVCommunicatorTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void initRefusesAnUnregisteredPackageAndAcceptsTheRegisteredOne() {
        // The wrapper changes only the package name, so init sees the application context under a
        // name it does not accept.
        Context other = new ContextWrapper(context) {
            @Override
            public String getPackageName() {
                return "org.example.remote";
            }
        };
        try {
            VSSuperTVCommunicator.getInstance().init(other);
            fail("an unregistered package passed the licence check");
        } catch (VSSuperTVCommunicatorNotInitializedException expected) {
            // A refused init must leave libInitialized false; the next call with the real context
            // then sets it true.
            assertFalse(VSSuperTVCommunicator.getInstance().libInitialized);
        }
        VSSuperTVCommunicator.getInstance().init(context);
        assertTrue(VSSuperTVCommunicator.getInstance().libInitialized);
    }

    @Test
    public void buildVersionComesFromTheLibraryResources() {
        assertEquals("3.3.0", VSSuperTVCommunicator.getInstance().getBuildVersion(context));
        // A null context gives null instead of throwing.
        assertNull(VSSuperTVCommunicator.getInstance().getBuildVersion(null));
    }

    @Test
    public void savedTVsAreRestoredByGetSavedTV() {
        // Nothing has been saved yet in this test's preferences, so there is no TV to restore.
        assertNull(VSSuperTVCommunicator.getSavedTV(context));

        MB90TV mb90 = new MB90TV();
        mb90.setName("Hall Smart TV");
        mb90.setIpAddress("127.0.0.2");
        mb90.setMacAddress("AA:BB:CC:00:11:22");
        mb90.setPort(4444);
        mb90.setStatusPort(4445);
        mb90.setIs3DActive(true);
        mb90.setBrowserType(TV.BrowserType.OPERA);
        mb90.saveTV(context);
        MB90TV restored90 = (MB90TV) VSSuperTVCommunicator.getSavedTV(context);
        assertEquals("Hall Smart TV", restored90.getName());
        assertEquals("127.0.0.2", restored90.getIpAddress());
        assertEquals("AA:BB:CC:00:11:22", restored90.getMacAddress());
        assertEquals(4444, restored90.getPort());
        assertEquals(4445, restored90.getStatusPort());
        assertTrue(restored90.is3DActive());
        assertEquals(TV.BrowserType.OPERA, restored90.getBrowserType());
        // Being online is not saved: a restored TV starts offline.
        assertFalse(restored90.isOnline());

        // Each save replaces the last one, so getSavedTV must return a TV of the class saved last.
        MB97TV mb97 = new MB97TV();
        mb97.setMacAddress("AA:BB:CC:00:11:97");
        mb97.setAppsUrl("http://127.0.0.3:8080/apps/");
        mb97.saveTV(context);
        TV restored97 = VSSuperTVCommunicator.getSavedTV(context);
        assertEquals(MB97TV.class, restored97.getClass());
        assertEquals("http://127.0.0.3:8080/apps/", ((MB97TV) restored97).getAppsUrl());

        // A TV saved with dial version 2.0 is restored with the v2 command sender.
        MB100TV mb100 = new MB100TV("2.0");
        mb100.setMacAddress("AA:BB:CC:00:11:00");
        mb100.setDialVersion("2.0");
        mb100.setAppsUrl("http://127.0.0.4:8080/apps/");
        mb100.saveTV(context);
        TV restored100 = VSSuperTVCommunicator.getSavedTV(context);
        assertEquals(MB100TV.class, restored100.getClass());
        assertEquals("2.0", restored100.getDialVersion());
        assertTrue(restored100.getCommandSender() instanceof MB100v2CommandSender);
        assertEquals("http://127.0.0.4:8080/apps/", ((MB100TV) restored100).getAppsUrl());
    }

    @Test
    public void createTVFromResponseReadsAnMB90Reply() throws Exception {
        TV tv = VSSuperTVCommunicator.getInstance().createTVFromResponse(
                "vr_tv_query_rsp 4444 MB90 AA:BB:CC:00:11:22 4445 1 0 Living_Room 3671", "127.0.0.2");
        MB90TV mb90 = (MB90TV) tv;
        // The name field's underscore becomes a space and " Smart TV" is appended.
        assertEquals("Living Room Smart TV", mb90.getName());
        assertEquals(4444, mb90.getPort());
        assertEquals(4445, mb90.getStatusPort());
        assertEquals("AA:BB:CC:00:11:22", mb90.getMacAddress());
        assertEquals("127.0.0.2", mb90.getIpAddress());
        // The reply's 1 sets 3D active and the 0 that follows gives the ACCESS browser type.
        assertTrue(mb90.is3DActive());
        assertEquals(TV.BrowserType.ACCESS, mb90.getBrowserType());
        assertEquals(1367049, mb90.getSoftwareVersionCode());
        assertTrue(mb90.isOnline());
    }
}
