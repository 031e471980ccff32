/*
 * Reads one application meta-data entry for the current package from the package manager.
 */
package com.tendcloud.tenddata.game;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

final class AppInfoUtil {
    private AppInfoUtil() {
    }

    /**
     * Returns the application's meta-data value as text (a numeric value too), or null when the
     * key is absent.
     */
    static String getMetaData(Context context, String key) throws PackageManager.NameNotFoundException {
        ApplicationInfo info = context.getPackageManager()
                .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
        Bundle metaData = info.metaData;
        Object value = metaData == null ? null : metaData.get(key);
        // Bundle.get returns any type, so a manifest value stored as an integer such as 42 comes
        // back as "42" and a boolean comes back as "true".
        return value == null ? null : String.valueOf(value);
    }
}
