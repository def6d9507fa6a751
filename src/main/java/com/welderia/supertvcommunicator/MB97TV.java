/*
 * Sets up an MB97 as an MB100TV, passing "1" to the parent and as its DIAL version, with fixed
 * RTSP port 5555 and no RTSP over HTTP.
 */
package com.welderia.supertvcommunicator;

public class MB97TV extends MB100TV {

    public static final String VERSION = "MB97";

    public MB97TV() {
        super("1");
        setDialVersion("1");
        version = VERSION;
    }

    @Override
    public boolean isRtspOverHttp() {
        return false;
    }

    @Override
    public String getRtspPort() {
        return "5555";
    }

    @Override
    public String getVersion() {
        return version;
    }
}
