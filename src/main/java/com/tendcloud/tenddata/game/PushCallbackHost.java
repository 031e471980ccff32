package com.tendcloud.tenddata.game;

import android.content.Context;
import android.content.Intent;

/**
 * Delivers pass-through push messages inside the app as a broadcast. StringRunnable reaches the
 * private handler through access$3200.
 */
class PushCallbackHost {
    private final Context context;

    PushCallbackHost(Context context) {
        this.context = context;
        PushPrefs.init(context);
    }

    static void access$3200(PushCallbackHost host, String message) {
        host.deliverPassThrough(message);
    }

    private void deliverPassThrough(String message) {
        Intent intent = new Intent(PushConstants.MEDIA_PASSTHROUGH_ACTION);
        intent.putExtra(PushConstants.MESSAGE_STRING_KEY, message);
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }
}
