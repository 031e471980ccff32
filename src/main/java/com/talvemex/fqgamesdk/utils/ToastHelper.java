/*
 * Shows short toasts for a text or a string resource id through AppHelper's context; Toast needs a
 * looper thread, hence the main-thread rule.
 */
package com.talvemex.fqgamesdk.utils;

import android.widget.Toast;

/**
 * Short toasts on the game's activity; call from the main thread.
 */
public class ToastHelper {
    public static void show(String msg) {
        Toast.makeText(AppHelper.getContext(), msg, Toast.LENGTH_SHORT).show();
    }

    public static void show(int resId) {
        Toast.makeText(AppHelper.getContext(), resId, Toast.LENGTH_SHORT).show();
    }
}
