/*
 * Hands pass-through push text to the app's own receivers and readies PushPrefs when constructed.
 */
package com.tendcloud.tenddata.game;

import android.content.Context;
import android.content.Intent;

/**
 * Delivers pass-through push messages inside the app as a broadcast.
 */
class PushCallbackHost {
    private final Context context;

    PushCallbackHost(Context context) {
        this.context = context;
        PushPrefs.init(context);
    }

    void deliverPassThrough(String message) {
        Intent intent = new Intent(PushConstants.MEDIA_PASSTHROUGH_ACTION);
        intent.putExtra(PushConstants.MESSAGE_STRING_KEY, message);
        // setPackage limits the broadcast to receivers in this app's package.
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }
}
