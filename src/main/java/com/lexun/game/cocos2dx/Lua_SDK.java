/*
 * Holds the activity that Java calls from the Lua side act on, set through setContext. Also
 * switches that activity's keep-screen-on window flag on its UI thread.
 */
package com.lexun.game.cocos2dx;

import android.view.Window;
import android.view.WindowManager;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * The game's activity as the Lua side's Java calls reach it, and the Lua function that gets the
 * picked gallery image.
 */
public class Lua_SDK {
    /**
     * Null until setContext runs; setKeepScreenOn returns without effect while it is null.
     */
    public static Cocos2dxActivity context = null;
    /** Lua function id for the gallery pick (request code 2); -1 while none is set. */
    public static int openGallaryCallBack = -1;

    public static void setContext(Cocos2dxActivity activity) {
        context = activity;
    }

    public static void setKeepScreenOn(final boolean keepOn) {
        // Read once into a local, so a later setContext cannot swap the activity between the null
        // check and the posted runnable; the window flags change only on the UI thread.
        final Cocos2dxActivity activity = context;
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Window window = activity.getWindow();
                if (window == null) {
                    return;
                }
                if (keepOn) {
                    window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                } else {
                    window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                }
            }
        });
    }
}
