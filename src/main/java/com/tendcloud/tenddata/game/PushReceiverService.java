/*
 * A service with no binding and no command handling of its own: creating it readies PushPrefs, and
 * starting it only logs.
 */
package com.tendcloud.tenddata.game;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The app-side push service that PushHelper.ensureServiceRunning starts. It readies the saved
 * push state for this process and stays until stopped.
 */
public class PushReceiverService extends Service {
    @Override
    public void onCreate() {
        super.onCreate();
        PushPrefs.init(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.iForDeveloper("[push] receiver service started");
        // START_STICKY asks the system to recreate the service after it is killed, possibly with a
        // null intent, which this method ignores.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
