/*
 * Reads the phone's device id from the telephony service and turns a missing service or a refused
 * READ_PHONE_STATE into null, so callers need no permission check of their own.
 */
package com.talvemex.fqgamesdk.utils;

import android.content.Context;
import android.telephony.TelephonyManager;

public class DeviceUtils {
    /**
     * The phone's device id, or null when there is none or READ_PHONE_STATE is not granted.
     */
    @SuppressWarnings("deprecation")
    public static String getDeviceId() {
        try {
            TelephonyManager manager = (TelephonyManager) AppHelper.getContext()
                    .getSystemService(Context.TELEPHONY_SERVICE);
            // A device with no telephony service gives null here instead of a crash.
            return manager == null ? null : manager.getDeviceId();
        } catch (SecurityException e) {
            LogUtils.log("FQSDK_LOG", "getDeviceId: " + e.getMessage());
            return null;
        }
    }
}
