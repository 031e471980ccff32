/*
 * Hands an APK on disk to the system package installer. The file is shared as a content URI from
 * the app's FileProvider, whose authority is the package name plus ".fileprovider", and the
 * receiving activity is granted read access. Problems are logged, never thrown.
 */
package com.lexun.game.cocos2dx;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.util.Log;

import java.io.File;

public class ApkTools {
    private static final String TAG = "ApkTools";
    private static final String APK_MIME_TYPE = "application/vnd.android.package-archive";

    /** Opens the package installer for the APK at path, shared through the app's FileProvider. */
    public static void installAPk(Context context, String path) {
        // Null arguments or a missing file end quietly, with no installer shown.
        if (context == null || path == null) {
            return;
        }
        File apk = new File(path);
        if (!apk.isFile()) {
            Log.w(TAG, "no apk at " + path);
            return;
        }
        try {
            Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", apk);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(uri, APK_MIME_TYPE);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // A context that is not an activity has no task to start into, so the installer needs
            // a new task there.
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        } catch (IllegalArgumentException e) {
            // the file lies outside the folders that res/xml/file_paths.xml shares
            Log.e(TAG, "apk not shareable: " + path, e);
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "no package installer", e);
        }
    }
}
