/*
 * Describes an MB90 TV. The constructor wires in the MB90 keyboard, mouse, connection, sending,
 * parsing and command-building helpers. The class keeps two port numbers and saves the TV to the
 * default shared preferences.
 */
package com.welderia.supertvcommunicator;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class MB90TV extends TV {

    public static final String VERSION = "MB90";

    protected static final String KEY_PORT = "SAVED_TV_PORT";
    protected static final String KEY_STATUS_PORT = "SAVED_TV_STATUS_PORT";

    /**
     * Both ports stay 0 until set; MB90ConnectionHandler connects to statusPort, so it must be set
     * before connecting.
     */
    private int port = 0;
    private int statusPort = 0;
    
    public MB90TV() {
        this.keyboardSupport = new MB90KeyboardSupport();
        this.mouseSupport = new MB90MouseSupport();
        this.connectionHandler = new MB90ConnectionHandler();
        this.commandSender = new MB90CommandSender();
        this.tvResponseParser = new MB90TVResponseParser();
        this.commandBuilder = new MB90CommandBuilder();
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

    @Override
    public boolean supportsMultipleConnections() {
        return false;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public int getStatusPort() {
        return statusPort;
    }

    public void setStatusPort(int statusPort) {
        this.statusPort = statusPort;
    }

    @Override
    public void saveTV(Context ctx) {

        SharedPreferences myPref;
        SharedPreferences.Editor edit;

        myPref = PreferenceManager.getDefaultSharedPreferences(ctx);
        edit = myPref.edit();

        // Keys are fixed names, not per TV, so saving overwrites any TV saved earlier.
        edit.putString("SAVED_TV_VERSION", getVersion());
        edit.putString("tvAddress", getMacAddress());
        edit.putString("SAVED_TV_NAME", getName());
        edit.putString("SAVED_TV_IP_ADDRESS", getIpAddress());
        edit.putBoolean("SAVED_TV_IS_3D_ACTIVE", is3DActive());
        edit.putInt("SAVED_TV_SOFTWARE_VERSION_CODE", getSoftwareVersionCode());
        // OPERA is stored as 1 and every other browser type as 0.
        edit.putInt("SAVED_TV_BROWSER_TYPE",
                getBrowserType() == TV.BrowserType.OPERA ? 1 : 0);
        edit.putInt(MB90TV.KEY_STATUS_PORT, getStatusPort());
        edit.putInt(MB90TV.KEY_PORT, getPort());
        // commit writes synchronously on the calling thread and reports success as a boolean.
        edit.commit();
    }

}
