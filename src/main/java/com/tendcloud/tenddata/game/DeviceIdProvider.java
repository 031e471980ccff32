/*
 * Returns the system's ANDROID_ID setting, read through the context's content resolver with no
 * permission needed.
 */
package com.tendcloud.tenddata.game;

import android.content.Context;
import android.provider.Settings;

final class DeviceIdProvider {
    private DeviceIdProvider() {
    }

    /** The device's ANDROID_ID; null when the system has none. */
    static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
