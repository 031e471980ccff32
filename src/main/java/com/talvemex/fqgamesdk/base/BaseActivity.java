/*
 * Every SDK screen inherits the missing title bar from here.
 */
package com.talvemex.fqgamesdk.base;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

/**
 * Base of the SDK's own screens: they cover the game without a title bar.
 */
public class BaseActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must come before super.onCreate and before any content is set, or the platform rejects
        // the feature request.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
    }
}
