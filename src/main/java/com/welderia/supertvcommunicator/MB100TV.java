/*
 * Sets up a TV of the MB100 kind. The constructor fills the inherited sender, builder, keyboard,
 * mouse, connection and response-parser slots with MB100 types, and picks the v2 sender and
 * builder only when the version string is "2.0". saveTV writes the TV's identity and capability
 * values, together with the apps URL held here, into the default shared preferences so they can be
 * read back later.
 */
package com.welderia.supertvcommunicator;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

public class MB100TV extends TV {

    public static final String VERSION = "MB100";
    private final String TAG = getClass().getSimpleName();

    //MB TVs KEYS
    protected static final String KEY_APPS_URL = "SAVED_TV_APPS_URL";
    /**
     * Stays null until setAppsUrl is called; saveTV stores whatever it holds under KEY_APPS_URL.
     */
    private String appsUrl = null;

    /**
     * vrVersion must not be null, because equals is called on it. Any value other than "2.0", such
     * as "1.0", selects the original MB100 sender and builder.
     */
    public MB100TV(String vrVersion) {
        super();

        //Set necessary variables
        if(vrVersion.equals("2.0")) {
            commandSender = new MB100v2CommandSender();
            commandBuilder = new MB100v2CommandBuilder();
        } else {
            commandSender = new MB100CommandSender();
            commandBuilder = new MB100CommandBuilder();
        }
        keyboardSupport = new MB100KeyboardSupport();
        mouseSupport = new MB100MouseSupport();
        connectionHandler = new MB100ConnectionHandler();
        tvResponseParser = new MB100TVResponseParser();
        version = VERSION;
    }

    @Override
    public boolean isSmartCenterCompatible() {
        return true;
    }

    @Override
    public String getVersion() {
        return version;
    }

    /**
     * Save the TV values to be able to use it later easily
     */
    @Override
    public void saveTV(Context ctx) {
        Log.d(TAG, "saveTV");
        SharedPreferences myPref = PreferenceManager.getDefaultSharedPreferences(ctx);
        SharedPreferences.Editor edit = myPref.edit();
        edit.putString("SAVED_TV_VERSION", getVersion());
        edit.putString("tvAddress", getMacAddress());
        edit.putString("SAVED_TV_NAME", getName());
        edit.putString("SAVED_TV_IP_ADDRESS", getIpAddress());
        edit.putBoolean("SAVED_TV_IS_3D_ACTIVE", is3DActive());
        edit.putInt("SAVED_TV_SOFTWARE_VERSION_CODE", getSoftwareVersionCode());
        // The browser type is stored as an int: 1 for OPERA and 0 for every other type.
        edit.putInt("SAVED_TV_BROWSER_TYPE", getBrowserType() == BrowserType.OPERA ? 1 : 0);
        edit.putString(KEY_APPS_URL, getAppsUrl());
        edit.putString("SAVED_DIAL_VERSION", getDialVersion());
        // commit writes synchronously and returns only once the preference values have been
        // written.
        edit.commit();
    }

    @Override
    public boolean supportsMultipleConnections() {
        return true;
    }

    public String getAppsUrl() {
        return appsUrl;
    }

    public void setAppsUrl(String appsUrl) {
        this.appsUrl = appsUrl;
    }

    @Override
    public boolean isRtspOverHttp() {
        return true;
    }

    @Override
    public String getRtspPort() {
        return "8554";
    }
}
