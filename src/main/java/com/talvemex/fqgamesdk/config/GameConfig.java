/*
 * Static, process-wide state for the SDK: uid, token and session, device and channel ids, contact
 * links and the H5 game address. serverUrl gives the base address for requests.
 */
package com.talvemex.fqgamesdk.config;

/**
 * The SDK's session and server-given settings. Strings start as "" since the code calls equals on
 * them.
 */
public class GameConfig {
    /** System property naming the SDK server's base address (ending with "/"). */
    public static final String SERVER_KEY = "fqgame.server";
    private static final String DEFAULT_SERVER = "http://127.0.0.1:8360/";

    public static String h5GameUrl = "";
    public static String uid = "";
    public static String token = "";
    public static String session = "";
    public static String deviceId = "";
    public static String linkQq = "";
    public static String linkTel = "";
    public static String tdAppId = "";
    public static String tdGameId = "";
    public static String tdDeviceId = "";
    public static String channelId = "";
    public static boolean floatDisabled = false;

    /**
     * Read at each request, so a changed setting takes effect on the next one.
     */
    public static String serverUrl() {
        String url = System.getProperty(SERVER_KEY, DEFAULT_SERVER);
        return url.endsWith("/") ? url : url + "/";
    }
}
