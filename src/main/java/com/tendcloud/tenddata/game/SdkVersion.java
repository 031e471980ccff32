/*
 * Compares the running device's API level with a minimum, inclusive.
 */
package com.tendcloud.tenddata.game;

import android.os.Build;

final class SdkVersion {
    private SdkVersion() {
    }

    static boolean isAtLeast(int apiLevel) {
        return Build.VERSION.SDK_INT >= apiLevel;
    }
}
