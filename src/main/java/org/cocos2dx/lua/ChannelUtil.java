/*
 * Finds the channel by scanning the installed APK's zip entries for the channel prefix. The result
 * is cached per APK path in static fields, under the class lock.
 */
package org.cocos2dx.lua;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * The distribution channel that the installed package carries: an empty entry named
 * META-INF/channel_NAME in the APK, written there when the channel package is made.
 */
public class ChannelUtil {
    private static final String TAG = "ChannelUtil";
    private static final String CHANNEL_ENTRY = "META-INF/channel_";

    /** The APK that sChannel was read from: the channel is read again when the package changes. */
    private static String sSourceDir;
    private static String sChannel;

    /** The channel, or "" when the package carries none. */
    public static String getChannel(Context context) {
        return getChannelInfo(context, "");
    }

    public static synchronized String getChannelInfo(Context context, String defaultValue) {
        String sourceDir = context.getApplicationInfo().sourceDir;
        // Reads again when nothing is cached, when the path is unknown, or when the APK path has
        // moved, as after an update. A read that found nothing caches "" and is not retried for
        // the same path.
        if (sChannel == null || sourceDir == null || !sourceDir.equals(sSourceDir)) {
            sChannel = readChannel(sourceDir);
            sSourceDir = sourceDir;
        }
        // An empty channel means none, so the caller's default is returned instead; getChannel
        // passes "".
        return sChannel.isEmpty() ? defaultValue : sChannel;
    }

    private static String readChannel(String apkPath) {
        if (apkPath == null) {
            return "";
        }
        ZipFile apk = null;
        try {
            apk = new ZipFile(apkPath);
            Enumeration<? extends ZipEntry> entries = apk.entries();
            while (entries.hasMoreElements()) {
                String name = entries.nextElement().getName();
                // The first matching entry in zip order wins: "META-INF/channel_abc" gives "abc",
                // and the bare prefix with nothing after it is skipped.
                if (name.startsWith(CHANNEL_ENTRY) && name.length() > CHANNEL_ENTRY.length()) {
                    return name.substring(CHANNEL_ENTRY.length());
                }
            }
        } catch (IOException e) {
            // An unreadable APK is logged and treated as carrying no channel.
            Log.w(TAG, "cannot read " + apkPath, e);
        } finally {
            if (apk != null) {
                try {
                    apk.close();
                } catch (IOException ignored) {
                }
            }
        }
        return "";
    }
}
