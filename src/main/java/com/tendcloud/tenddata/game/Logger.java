/*
 * All push log lines share one tag, so they can be filtered together; the developer variants log
 * at info or error level.
 */
package com.tendcloud.tenddata.game;

import android.util.Log;

/**
 * Writes the push channel's messages to the Android log.
 */
final class Logger {
    private static final String TAG = "TDPush";

    private Logger() {
    }

    static void error(String message, Throwable e) {
        Log.e(TAG, message, e);
    }

    static void iForDeveloper(String message) {
        Log.i(TAG, message);
    }

    static void eForDeveloper(String message) {
        Log.e(TAG, message);
    }
}
