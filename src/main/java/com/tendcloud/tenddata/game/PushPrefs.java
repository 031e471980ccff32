/*
 * Keeps the last handled push message id in private shared preferences, through static methods
 * that depend on a process-wide context set by init.
 */
package com.tendcloud.tenddata.game;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The push channel's saved state: the id of the last message handled. The static setters are
 * called without a context, so the receiving side (PushCallbackHost, PushReceiverService) hands
 * the application context over through init first; without it they throw IllegalStateException.
 */
final class PushPrefs {
    private static final String LAST_MSG_ID_KEY = "push_last_msg_id";
    private static Context appContext;

    private PushPrefs() {
    }

    static void init(Context context) {
        // The application context outlives any activity or service passed in; if it is null, the
        // given context is kept. A later init replaces the earlier context.
        Context app = context.getApplicationContext();
        appContext = app != null ? app : context;
    }

    static void setPushLastMsgId(String msgId) {
        // apply writes asynchronously, but getPushLastMsgId sees the new value at once.
        prefs().edit().putString(LAST_MSG_ID_KEY, msgId).apply();
    }

    /** Returns "" when no id was saved. */
    static String getPushLastMsgId() {
        return prefs().getString(LAST_MSG_ID_KEY, "");
    }

    private static SharedPreferences prefs() {
        // Read once into a local, so the null check and the use see the same value.
        Context context = appContext;
        if (context == null) {
            throw new IllegalStateException("PushPrefs.init was not called");
        }
        return context.getSharedPreferences(PushConstants.DEFAULT_PREFS_FILE, Context.MODE_PRIVATE);
    }
}
