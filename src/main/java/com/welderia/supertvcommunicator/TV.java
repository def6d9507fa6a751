/*
 * Models a television the app talks to. This abstract base stores the TV's network identity, its
 * current on-screen and keyboard state, and its feature flags. Subclasses assign the connection
 * handler, command sender, response parser, command builder and input-support fields, and
 * implement saving, version and capability queries. The constructor fills the portal app map, and
 * the app-enabled checks read that map until setAppValue or setPortalAppMap change it. Feature
 * checks near the end compare one integer software version code, which one of the two static
 * calculators produces and setSoftwareVersionCode stores.
 */
package com.welderia.supertvcommunicator;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;

public abstract class TV {

    /**
     * Storage key names, protected so that subclasses, which implement saveTV, can share them.
     */
    protected static final String KEY_MAC_ADDRESS = "tvAddress";
    protected static final String KEY_NAME = "SAVED_TV_NAME";
    protected static final String KEY_IP_ADDRESS = "SAVED_TV_IP_ADDRESS";
    protected static final String KEY_VERSION = "SAVED_TV_VERSION";
    protected static final String KEY_DIAL_VERSION = "SAVED_DIAL_VERSION";
    protected static final String KEY_3D_ACTIVE = "SAVED_TV_IS_3D_ACTIVE";
    protected static final String KEY_SOFTWARE_VERSION_CODE = "SAVED_TV_SOFTWARE_VERSION_CODE";
    protected static final String KEY_BROWSER_TYPE = "SAVED_TV_BROWSER_TYPE";
    protected String version;
    /**
     * None of these collaborators is assigned in this class, so each stays null until a subclass
     * sets it.
     */
    protected GenericConnectionHandler connectionHandler;
    protected GenericCommandSender commandSender;
    protected GenericTVResponseParser tvResponseParser;
    protected GenericCommandBuilder commandBuilder;
    protected MouseSupport mouseSupport;
    protected KeyboardSupport keyboardSupport;
    private String name = null;
    private String macAddress = null;
    private String ipAddress = null;
    private String rawStringResponse = null;
    private int softwareVersionCode = 0;
    /**
     * Starts at -1 and changes only through setTvId.
     */
    private int tvId = -1;
    private boolean is3DActive = false;
    private boolean isNewUIEnabled = false;

    private String dialVersion = null;
    private boolean selected = false;
    private boolean online = false;
    private boolean autoConnect = false;
    private KeyboardState keyboardStatus = KeyboardState.CLOSED;
    private OpenBrowserState openBrowserState = OpenBrowserState.CLOSED;
    private TVState tvState = TVState.DEFAULT;
    private BrowserType browserType = BrowserType.ACCESS;
    /**
     * Maps a portal app name to whether the TV offers it; the constructor seeds it and callers may
     * replace it wholesale.
     */
    private HashMap<String, Boolean> portalAppMap;

    public TV() {
        setPortalAppMapDefault();
    }

    public GenericConnectionHandler getConnectionHandler() {
        return connectionHandler;
    }

    public GenericCommandSender getCommandSender() {
        return commandSender;
    }

    public GenericTVResponseParser getTvResponseParser() {
        return this.tvResponseParser;
    }

    public GenericCommandBuilder getCommandBuilder() {
        return this.commandBuilder;
    }

    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }

    public void setTvId(int tvId) {
        this.tvId = tvId;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    public HashMap<String, Boolean> getPortalAppMap() {
        return portalAppMap;
    }

    public abstract void saveTV(Context context);

    public void setName(String name) {
        this.name = name;
    }

    public KeyboardState getKeyboardStatus() {
        return keyboardStatus;
    }

    public void setKeyboardStatus(KeyboardState keyboardStatus) {
        this.keyboardStatus = keyboardStatus;
    }

    public OpenBrowserState getOpenBrowserState() {
        return openBrowserState;
    }

    public void setOpenBrowserState(OpenBrowserState openBrowserState) {
        this.openBrowserState = openBrowserState;
    }

    /**
     * Defaults for TVs without RTSP over HTTP; subclasses may override both.
     */
    public boolean isRtspOverHttp() {
        return false;
    }

    public String getRtspPort() {
        return "0";
    }

    public abstract boolean supportsMultipleConnections();

    public abstract String getVersion();

    public TVState getTvState() {
        return tvState;
    }

    public void setTvState(TVState tvState) {
        this.tvState = tvState;
    }

    public BrowserType getBrowserType() {
        return browserType;
    }

    public void setBrowserType(BrowserType browserType) {
        this.browserType = browserType;
    }

    public void setPortalAppMap(HashMap<String, Boolean> portalAppMap) {
        this.portalAppMap = portalAppMap;
    }

    public int getTvId() {
        return tvId;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public String getDialVersion() {
        return dialVersion;
    }

    public String getName() {
        return name;
    }

    public void setDialVersion(String dialVersion) {
        this.dialVersion = dialVersion;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean is3DActive() {
        return is3DActive;
    }

    public void setIs3DActive(boolean is3DActive) {
        this.is3DActive = is3DActive;
    }

    /**
     * Strips the colons so that "AA:BB:CC:DD:EE:FF" becomes "AABBCCDDEEFF"; a null MAC address is
     * returned as null.
     */
    public String getMacAddressDLNAFormat() {

        StringBuilder macSB = new StringBuilder();
        String mac = macAddress;
        if (mac == null) {
            mac = null;
        } else {
            String[] macArray = mac.split(":");
            for (String macPart : macArray) {
                macSB.append(macPart);
            }
            mac = macSB.toString();
        }
        return mac;
    }

    /**
     * Adds the name if it is new, or overwrites it, in whichever map is currently set.
     */
    public void setAppValue(String appName, boolean value) {
        this.portalAppMap.put(appName, value);

    }

    /**
     * Each seeded app starts disabled, so isAppEnabled reports false for these names until
     * setAppValue turns them on.
     */
    private void setPortalAppMapDefault() {
        portalAppMap = new HashMap<String, Boolean>();
        portalAppMap.put("Skype", false);
        portalAppMap.put("OpenBrowser", false);
        portalAppMap.put("Maxdome", false);
        portalAppMap.put("Netflix", false);
        portalAppMap.put("Nowtilus", false);
        portalAppMap.put("Topfun", false);
        portalAppMap.put("Turkcell", false);
        portalAppMap.put("Antix", false);
        portalAppMap.put("PVR", false);
    }

    /**
     * Strict check: a name missing from the map counts as disabled.
     */
    public boolean isAppEnabled(String appName) {
        return portalAppMap.containsKey(appName) && portalAppMap.get(appName);
    }


    /**
     * Lenient check: a name missing from the map counts as enabled, and only a listed app must be
     * marked true.
     */
    public boolean isAppEnabledGeneric(String appName) {
        return !portalAppMap.containsKey(appName) || isAppEnabled(appName);
    }

    /**
     * Without a keyboardSupport object no character is reported as supported.
     */
    public boolean supportsUnicode(int unicode, KeyboardType keyboardType) {
        return keyboardSupport != null && keyboardSupport.supportsUnicode(unicode, keyboardType);
    }

    /**
     * Returns 0 when the subclass set no mouseSupport.
     */
    public int getTouchOKButtonCode() {
        return mouseSupport == null ? 0 : mouseSupport.getTouchOKButtonCode();
    }

    public boolean isInPortalMode() {
        return tvState == TVState.PORTAL;
    }

    public abstract boolean isSmartCenterCompatible();

    public String getRawStringResponse() {
        return rawStringResponse;
    }

    public void setRawStringResponse(String rawStringResponse) {
        this.rawStringResponse = rawStringResponse;
    }

    public int getSoftwareVersionCode() {
        return softwareVersionCode;
    }

    public void setSoftwareVersionCode(int softwareVersionCode) {
        this.softwareVersionCode = softwareVersionCode;
    }

    /**
     * Parses the first three characters as the major number and adds the character code of the
     * fourth, if there is one, to 1000000 + major * 1000. For example, "347" gives 1347000, and
     * "347a" gives 1347000 + 97 = 1347097. Null yields 1000000, while a non-null string shorter
     * than three characters or with non-digit leading characters throws.
     */
    static int calculateSoftwareVersionCode(String softwareVersion) {
        int majorVersion = 0;
        char minorVersion = 0;

        if (softwareVersion != null) {
            majorVersion = Integer.parseInt(softwareVersion.substring(0, 3).toString());
            if (softwareVersion.length() > 3) {
                minorVersion = softwareVersion.subSequence(3, 4).toString().charAt(0);
            }
        }

        return 1000000 + majorVersion * 1000 + minorVersion;
    }

    /**
     * Keeps only the digits, left-pads them with zeros to six, and prefixes "2". For example,
     * "V1.2.3" becomes "123", then "000123", then 2000123. An empty result parses as 2000000, and
     * digit runs too long for an int fall back to 2000000 in the catch block.
     */
    static int calculateSoftwareVersionCodeMB100(String softwareVersion) {

        // Dots survive this filter only so that the next line can drop them.
        softwareVersion = softwareVersion.replaceAll("[^\\d.]", "");
        softwareVersion = softwareVersion.replace(".", "");

        int len = softwareVersion.length();

        int paddingLength = 6 - len;

        if (paddingLength > 0) {
            for (int i = 0; i < paddingLength; i++) {
                softwareVersion = "0" + softwareVersion;
            }
        }

        String finalSoftwareVersion = "2" + softwareVersion;

        int softwareVersionCode;

        try {
            softwareVersionCode = Integer.parseInt(finalSoftwareVersion);
        } catch (Exception e) {
            Log.e("ParseException", "Software version cannot be parsed");
            softwareVersionCode = 2000000;
        }


        return softwareVersionCode;
    }

    public boolean isOnline() {
        return online;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    public boolean isAutoConnect() {
        return autoConnect;
    }

    public void setAutoConnect(boolean autoConnect) {
        this.autoConnect = autoConnect;
    }

    public boolean isNewUIEnabled() {
        return isNewUIEnabled;
    }

    public void setNewUIEnabled(boolean newUIEnabled) {
        isNewUIEnabled = newUIEnabled;
    }

    /**
     * True only for instances of DemoTV or its subclasses.
     */
    public boolean isInDemoMode() {
        return (this instanceof DemoTV);
    }

    /**
     * These thresholds compare against the code from setSoftwareVersionCode. A code from
     * calculateSoftwareVersionCodeMB100 is always at least 2000000, so it passes each of them.
     */
    public boolean isChannelEditingEnabled() {
        return softwareVersionCode >= 1347000;
    }

    public boolean isEcoModeEnabled() {
        return softwareVersionCode >= 1367000;
    }

    public boolean isGetVolumeEnabled() {
        return softwareVersionCode >= 1347000;
    }

    public boolean isUTCTimeZoneEnabled() {
        // The lower digits match the formula in calculateSoftwareVersionCode, where the last three
        // digits hold the character code of the fourth version character.
        return softwareVersionCode >= 1224102;
    }

    public boolean isSetChannelEnabled() {
        return softwareVersionCode >= 1336103;
    }

    @Override
    public String toString() {
        // Either part prints as "null" when it has not been set.
        return name + " " + ipAddress;
    }

    /**
     * Screen the TV is in; only PORTAL makes isInPortalMode true.
     */
    public enum TVState {
        DEFAULT,
        PORTAL,
        TELETEXT,
        MEDIA_BROWSER,
        EPG,
        BACKLIGHT_OFF,
        ACTIVESTNDBY,
    }

    public enum KeyboardState {
        OPEN_WIDGET,
        OPEN_HTML,
        CLOSED
    }

    public enum OpenBrowserState {
        OPEN,
        CLOSED
    }

    public enum KeyboardType {
        WIDGET,
        HTML
    }

    public enum BrowserType {
        ACCESS,
        OPERA
    }
}
