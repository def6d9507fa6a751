package com.welderia.supertvcommunicator;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringReader;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A client library that handles communication of Welderia Android Applications
 * with Welderia Smart TVs.
 */
public class VSSuperTVCommunicator {

    public static final int PROBLEM_TYPE_STATUS_SOCKET = 0;
    public static final int PROBLEM_TYPE_TCP_SOCKET = 1;

    protected static final String LOCAL_PORT_PREFERENCE_KEY = "localPort";
    protected static final String TOUCHPAD_PORT_PREFERENCE_KEY = "touchpadLocalPort";

    protected static final int CONNECTION_START_TIMEOUT = 5000;

    protected final Handler uiThreadHandler = new Handler(Looper.getMainLooper());

    static List<ResponsiveCommand> waitingCommands = new ArrayList<ResponsiveCommand>();
    static List<ConnectionListener> connectionListenerList = new ArrayList<ConnectionListener>();
    static List<StatusListener> statusListenerList = new ArrayList<StatusListener>();

    static TVDetectionListener tvDetectionListener;

    static GenericConnectionHandler connectionHandler;
    static GenericCommandSender commandSender;
    static TV selectedTV;

    static VSMessageParser messageParser;
    static GenericTVResponseParser responseParser;
    static GenericCommandBuilder commandBuilder;

    protected static VSSuperTVCommunicator instance = null;
    protected static Context context;

    protected static ConnectivityManager connManager;
    protected static WifiManager wifiManager;
    protected static NetworkInfo wifiState;

    private volatile TVDetector udpThread;

    private static final ExecutorService remoteCommandExecutor = Executors.newSingleThreadExecutor();

    protected static Socket socket;
    static PrintWriter out;
    protected static BufferedReader in;

    protected static boolean networkErrorOccured = false;

    private final String TAG = "SuperTVCommunicator";

    /**
     * A flag that controls if the library can be used or not without
     * registering the package in the licenced_packages resource array. It is
     * initialized in the init method.
     */
    boolean libInitialized = false;

    /**
     * Constructor of this class.
     */
    protected VSSuperTVCommunicator() {
        messageParser = new VSMessageParser();
    }

    /**
     * Returns the singleton instance of this class.
     *
     * @return A {@link VSSuperTVCommunicator} instance
     */
    public static VSSuperTVCommunicator getInstance() {
        if (instance == null) {
            Log.d("VSSuperTVCommunicator", "Creating a new instance");
            instance = new VSSuperTVCommunicator();
        }
        return instance;
    }

    /**
     * Gets the context and does library initialization.
     *
     * @param ctx
     */
    public void init(Context ctx) {

        ArrayList<String> registeredPackages = getRegisteredApplications(ctx);
        String clientPackage = ctx.getPackageName();
        libInitialized = isPackageRegistered(registeredPackages, clientPackage);
        if (!libInitialized) {
            throw new VSSuperTVCommunicatorNotInitializedException("Application is not registered.");
        } else {
            context = ctx;
            wifiManager = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);
        }
    }

    /**
     * Set the {@link ConnectionListener} object. Sends connection events to the
     * listener. (Thread safe)
     *
     * @param connectionListener
     */
    public void addConnectionListener(ConnectionListener connectionListener) {
        // Locks on the singleton, so getInstance() must have run first; synchronizing on a null
        // instance throws NullPointerException.
        synchronized (instance) {
            connectionListenerList.add(connectionListener);
        }
    }

    /**
     * Remove the connection listener. (thread safe)
     *
     * @param connectionListener
     */
    public void removeConnectionListener(ConnectionListener connectionListener) {
        synchronized (instance) {
            connectionListenerList.remove(connectionListener);
        }
    }

    /**
     * Set the status listener. (thread safe)
     *
     * @param statusListener
     */
    public void addStatusListener(StatusListener statusListener) {
        // Same lock as the other listener and command lists, so adding does not race with
        // doCleanup().
        synchronized (instance) {
            statusListenerList.add(statusListener);
        }
    }

    /**
     * Remove the status listener. (thread safe)
     *
     * @param statusListener
     */
    public void removeStatusListener(StatusListener statusListener) {
        // Removing a listener that was never added leaves the list unchanged.
        synchronized (instance) {
            statusListenerList.remove(statusListener);
        }
    }

    /**
     * Sets the {@link TVDetectionListener} instance.
     *
     * @param tvDetectionListener
     */
    public void setTVDetectionListener(TVDetectionListener tvDetectionListener) {
        // The field is static, so the listener is shared by every caller and used by any later
        // startDetectTVs().
        VSSuperTVCommunicator.tvDetectionListener = tvDetectionListener;
        // A search that is already running gets the new listener too, not just future searches.
        if (udpThread != null) {
            udpThread.tvDetectorListener = tvDetectionListener;
        }
    }

    /**
     * Sets the TV instance.
     *
     * @param tv A TV object
     */
    public void setTV(TV tv) {
        // Throws NullPointerException on a null tv, before any handler is replaced.
        Log.d(TAG, "setTV " + tv.getClass().getSimpleName());
        selectedTV = tv;
        // All four collaborators come from the same TV, so they always match the selected model.
        connectionHandler = tv.getConnectionHandler();
        commandSender = tv.getCommandSender();
        responseParser = tv.getTvResponseParser();
        commandBuilder = tv.getCommandBuilder();
    }

    /**
     * Starts connection with the selected TV if it is already set and online.
     * If the selected TV is not set or not online nothing happens.
     */
    public void startConnection() {
        // connectionHandler is only touched when a TV is set, so calling this before setTV() just
        // logs.
        if (selectedTV != null && selectedTV.isOnline()) {
            connectionHandler.startConnection();
        } else {
            Log.d(TAG, "TV not online or null");
        }
    }

    /**
     * Starts the MB90 response handler.
     */
    void startResponseHandler() {
        // Each call creates a new single-thread executor, so repeated calls run parallel handlers.
        ExecutorService executorService = Executors.newSingleThreadExecutor();
        executorService.execute(new MB90ResponseHandler());
        executorService.shutdown();
    }

    /**
     * Ends TCP connection with the selected TV.
     */
    public void endConnection() {
        synchronized (instance) {
            if (socket != null) {
                // Pending responsive commands are dropped first, so none waits for a reply on the
                // closed socket.
                waitingCommands.clear();
                try {
                    Util.logd(TAG, "Closing the socket");
                    socket.close();
                    // Stays non-null if close() throws, so a later call tries to close it again.
                    socket = null;
                    Util.logd(TAG, "The socket is closed");
                } catch (IOException e) {
                    Util.logd(TAG, "IOException occured during closing sockets");
                    e.printStackTrace();
                }

                // The saved local ports are cleared only after a normal close. After a network
                // error they stay in preferences for the next connection.
                if (!networkErrorOccured) {
                    SharedPreferences preference = PreferenceManager
                            .getDefaultSharedPreferences(context);
                    // A value of 0 marks that no local port is remembered.
                    preference.edit().putInt(LOCAL_PORT_PREFERENCE_KEY, 0).commit();
                    preference.edit().putInt(TOUCHPAD_PORT_PREFERENCE_KEY, 0).commit();
                }
                networkErrorOccured = false;

            }
        }
    }

    /**
     * Clears the waiting commands and the registered listeners.
     */
    public void doCleanup() {

        synchronized (instance) {
            // The selected TV, socket and detection listener are left as they are; only the lists
            // are emptied.
            waitingCommands.clear();
            statusListenerList.clear();
            connectionListenerList.clear();
            Log.d(TAG, "Cleanup ended");
        }
    }

    /**
     * Connects to TV services and sends the command.
     *
     * @param command        A BaseCommand object
     * @param requestCookies A string passed to the command sender
     */
    void sendRemoteCommand(BaseCommand command, String requestCookies) {
        // One executor for every key, so keys reach the TV in the order they are sent.
        remoteCommandExecutor.execute(new RemoteCommandSender(command, requestCookies));
    }

    /**
     * Call this method when you would like to be able to send touchpad events.
     */
    public void createTouchpadConnection() {
        ExecutorService executorService = Executors.newSingleThreadExecutor();
        executorService.execute(new TouchpadHandler());
        executorService.shutdown();
    }

    /**
     * Call this method when you would like to close the touchpad events. TCP /
     * UDP communication is maintained.
     */
    public void closeTouchPadConnection() {
        TouchpadHandler.endTouchPadConnection();
    }

    /**
     * Sets TV state to online and starts reconnecting.
     */
    public void reconnectToTV() {
        // Forces the online flag so startConnection() does not skip the TV. Needs setTV() first,
        // or it throws NullPointerException.
        selectedTV.setOnline(true);
        startConnection();
    }

    /**
     * For acquiring TV information.
     *
     * @return A TV object(Depending on the version)
     */
    public TV getTV() {
        return selectedTV;
    }

    /**
     * Creates a TV object using the M-SEARCH response and Ip Address
     *
     * @param response
     * @param ipAddress
     * @return
     */
    public TV createTVFromResponse(String response, String ipAddress) throws IOException {
        return TVDetector.createMB90TVFromResponse(response, ipAddress);
    }

    void saveStatusLocalPort(int port) {

        SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(context);
        // commit() writes synchronously and blocks the calling thread until the value is stored.
        preference.edit().putInt(LOCAL_PORT_PREFERENCE_KEY, port).commit();

    }

    void saveTouchpadLocalPort(int port) {

        SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(context);
        preference.edit().putInt(TOUCHPAD_PORT_PREFERENCE_KEY, port).commit();

    }

    /**
     * Use for acquiring channel list in a demo mode.
     *
     * @return A list of {@link VSChannelFromTV}s
     */
    public ArrayList<VSChannelFromTV> getDemoList() {
        String demoStr = Util.getStringFromURL(context.getString(R.string.demo_channels_url));
        // Returns null, not an empty list, when the demo data cannot be fetched.
        if (demoStr == null)
            return null;
        return messageParser.getActiveChannelList(new StringReader(demoStr));
    }

    /**
     * Starts TV search on the network
     */
    @SuppressLint("NewApi")
    public void startDetectTVs() {
        // Checks the flag on the singleton, so init() must have succeeded on that instance.
        if (!getInstance().libInitialized) {
            throw new VSSuperTVCommunicatorNotInitializedException("Library is not initialized.");
        }

        Log.d(TAG, "Called startDetectTVs");

        // If the network is unreachable nothing starts and the previous detector stays in place.
        if (checkReachability()) {
            // Replaces the earlier detector reference, so stopDetectTvs() and getFoundTVList()
            // only reach the newest search.
            udpThread = new TVDetector(tvDetectionListener, context);
            ExecutorService executor = Executors.newSingleThreadExecutor();
            executor.execute(udpThread);
            executor.shutdown();
        }

    }

    /**
     * Starts TV search on the network. validTime denotes the time window of the
     * valid search time.
     *
     * @param validTime
     */
    @SuppressLint("NewApi")
    public void startDetectTVs(int validTime) {
        if (!getInstance().libInitialized) {
            throw new VSSuperTVCommunicatorNotInitializedException("Library is not initialized.");
        }

        Log.d(TAG, "Called startDetectTVs");

        if (checkReachability()) {
            // Same as startDetectTVs(), but validTime is passed on to the detector.
            udpThread = new TVDetector(tvDetectionListener, context, validTime);
            ExecutorService executor = Executors.newSingleThreadExecutor();
            executor.execute(udpThread);
            executor.shutdown();
        }

    }

    /**
     * Stops TV search.
     *
     * @param sendUpdateTVList send updated TV list to listener
     */
    public void stopDetectTvs(boolean sendUpdateTVList) {
        Log.d(TAG, "called stopDetectTVs");
        // Does nothing if no search was ever started.
        if (udpThread != null) {
            udpThread.stopTVSearch(sendUpdateTVList);
        }
    }

    /**
     * Checks whether the network is reachable: tethering is enabled or Wi-Fi
     * is connected.
     */
    public boolean checkReachability() {
        // Tethering counts as reachable even without a Wi-Fi connection.
        if (Util.isTetheringEnabled(wifiManager)) {
            return true;
        } else if (context != null) {
            connManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            wifiState = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (!wifiState.isConnected()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns the list of TVs found during the previous TV search.
     *
     * @return An array list of TV objects
     */
    public ArrayList<TV> getFoundTVList() {
        // Returns an empty list, never null, when no search has started.
        if (udpThread != null) {
            return udpThread.getTVList();
        } else {
            return new ArrayList<TV>();
        }
    }

    /**
     * Get the build version of this client library.
     *
     * @return Version number as a String
     */
    public String getBuildVersion(Context context) {
        String version = null;
        // A null context gives null rather than an exception.
        if (context != null) {
            version = context.getResources().getString(R.string.super_tv_communicator_version);
        }
        return version;
    }

    private ArrayList<String> getRegisteredApplications(Context ctx) {
        ArrayList<String> licensedApps = null;
        if (ctx != null) {
            // A missing or empty licenced_packages array means no package can pass the check.
            String[] temp = ctx.getResources().getStringArray(R.array.licenced_packages);
            licensedApps = new ArrayList<String>(Arrays.asList(temp));
        }

        return licensedApps;
    }

    private boolean isPackageRegistered(ArrayList<String> licencedPackages, String pckg) {
        boolean temp = false;

        for (String string : licencedPackages) {
            // Prefix match, so an entry "com.a" also accepts "com.ab" and "com.a.b".
            if (pckg.startsWith(string)) {
                temp = true;
                break;
            }

        }
        return temp;
    }

    /**
     * Creates a TV object from the last connected TV's parameters that were
     * saved to shared preferences. If no TV exists in the shared preferences,
     * it returns null;
     *
     * @param ctx Application context
     * @return TV object
     */
    public static TV getSavedTV(Context ctx) {
        Log.d("getSavedTV", "getSavedTV");
        SharedPreferences myPref = PreferenceManager.getDefaultSharedPreferences(ctx);
        TV tv = null;

        // "tvAddress" holds the MAC address; the default "empty" means no TV was saved.
        if (!myPref.getString("tvAddress", "empty").equals("empty")) {

            String version = myPref.getString("SAVED_TV_VERSION", "noVersion");
            Log.d("getSavedTV", "version = " + version);
            // Version names are compared case-insensitively. An unknown version leaves tv null, so
            // null is returned.
            if (version.equalsIgnoreCase("MB90")) {
                tv = new MB90TV();
                ((MB90TV) tv).setPort(myPref.getInt("SAVED_TV_PORT", 0));
                ((MB90TV) tv).setStatusPort(myPref.getInt("SAVED_TV_STATUS_PORT", 0));
            } else if (version.equalsIgnoreCase("MB97")) {
                tv = new MB97TV();
                ((MB97TV) tv).setAppsUrl(myPref.getString("SAVED_TV_APPS_URL", "appsUrl empty"));

            } else if (version.equalsIgnoreCase("MB100")) {
                String dialVersion = myPref.getString("SAVED_DIAL_VERSION", "1");
                tv = new MB100TV(dialVersion);
                ((MB100TV) tv).setAppsUrl(myPref.getString("SAVED_TV_APPS_URL", "appsUrl empty"));

            } else {
                Log.d("getSavedTV", "Version was not matched");
            }

            if (tv != null) {
                tv.setName(myPref.getString("SAVED_TV_NAME", "name empty"));
                tv.setIpAddress(myPref.getString("SAVED_TV_IP_ADDRESS", "ip empty"));
                tv.setMacAddress(myPref.getString("tvAddress", "empty"));
                // A restored TV always starts offline with auto-connect on, so reconnectToTV() or
                // startConnection() must bring it online.
                tv.setOnline(false);
                tv.setAutoConnect(true);
                tv.setIs3DActive(myPref.getBoolean("SAVED_TV_IS_3D_ACTIVE", false));
                tv.setSoftwareVersionCode(myPref.getInt("SAVED_TV_SOFTWARE_VERSION_CODE", 0));
                tv.setDialVersion(myPref.getString("SAVED_DIAL_VERSION", "1"));

                int browserType = myPref.getInt("SAVED_TV_BROWSER_TYPE", 0);
                // Only the stored value 1 means OPERA; 0, a missing key or any other number gives
                // ACCESS.
                tv.setBrowserType(browserType == 1 ? TV.BrowserType.OPERA : TV.BrowserType.ACCESS);
            }
        }
        return tv;
    }

    public boolean isTCPConnectionAvailable() {
        // True when no socket exists or the existing one is not connected, meaning a new TCP
        // connection can be opened.
        if (socket == null) {
            return true;
        } else {
            return !socket.isConnected();
        }
    }

}
