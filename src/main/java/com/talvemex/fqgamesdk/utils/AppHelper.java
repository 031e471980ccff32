/*
 * Helpers over the context stored in HuaweiSdk.activity, which is read again on every call. They
 * give resource ids by name, strings by id, and a foreground check through ActivityManager.
 */
package com.talvemex.fqgamesdk.utils;

import android.app.ActivityManager;
import android.content.Context;

import com.talvemex.fqgamesdk.huawei.HuaweiSdk;

import java.util.List;

/**
 * Access to the game's context: the main activity handed to FqGame.onCreate. The SDK's resources
 * are looked up by name, since it is built without the game's R class.
 */
public class AppHelper {
    public static Context getContext() {
        return HuaweiSdk.activity;
    }

    /**
     * Returns 0 when no resource of that name and type exists in the app package; the context must
     * already be set.
     */
    public static int getResId(String name, String type) {
        Context context = getContext();
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static String getString(int resId) {
        return getContext().getString(resId);
    }

    /**
     * True when no process of this app is in the foreground.
     */
    public static boolean isBackground() {
        Context context = getContext();
        if (context == null) {
            return true;
        }
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
        if (processes == null) {
            return true;
        }
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            // Only the process named exactly after the package counts, so the app's other named
            // processes are ignored, and the first match decides.
            if (process.processName.equals(context.getPackageName())) {
                return process.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
            }
        }
        // When no matching process is listed, the app is taken to be in the background.
        return true;
    }
}
