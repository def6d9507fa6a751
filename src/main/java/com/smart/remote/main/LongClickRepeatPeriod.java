/*
 * Holds process-wide repeat periods for long presses and swipes, switched together by the portal
 * mode. Both are 600 ms while the browser is closed and 150 ms while it is open. getInstance
 * creates the shared object on first use.
 */
package com.smart.remote.main;

/**
 * singleton class to get the repeat period
 *
 */
public class LongClickRepeatPeriod {

    public static final int OPEN_BROWSER_CLOSED = 0;
    public static final int OPEN_BROWSER_OPENNED = 1;
    private static LongClickRepeatPeriod longClickRepeatPeriodInstance = null;
    int longSwipePeriod = 600;
    int longClickperiod = 600;
    int portalMode = OPEN_BROWSER_CLOSED;

    /**
     * Any construction replaces the shared instance, so a new object resets both periods to 600
     * and the mode to closed for every caller.
     */
    public LongClickRepeatPeriod() {
        longClickRepeatPeriodInstance = this;
    }

    public static LongClickRepeatPeriod getInstance() {

        if (longClickRepeatPeriodInstance == null) {
            longClickRepeatPeriodInstance = new LongClickRepeatPeriod();
        }
        return longClickRepeatPeriodInstance;
    }

    public int getPortalMode() {
        return portalMode;
    }

    public void setPortalMode(int portalMode) {
        this.portalMode = portalMode;
        System.out.println("longSwipePeriod : " + longSwipePeriod + " longClickperiod : " + longClickperiod);
        // Values other than the two constants are stored as the mode but leave both periods
        // unchanged.
        if (portalMode == OPEN_BROWSER_OPENNED) {
            longSwipePeriod = 150;
            longClickperiod = 150;
        } else if (portalMode == OPEN_BROWSER_CLOSED) {
            longSwipePeriod = 600;
            longClickperiod = 600;
        }
        System.out.println("longSwipePeriod : " + longSwipePeriod + " longClickperiod : " + longClickperiod);
    }

    public int getLongSwipePeriod() {
        return longSwipePeriod;
    }

    public int getLongClickperiod() {
        return longClickperiod;
    }

}
