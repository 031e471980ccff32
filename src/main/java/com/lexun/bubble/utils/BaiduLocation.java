/*
 * Tracks the device's location for the game through the platform LocationManager. locationSdkInit
 * first tears down any earlier registration through locationSdkDeinit and checks the runtime
 * permissions of the Lua_SDK activity. It then fills in the latest fix from each allowed
 * provider's last known location and registers one listener for all of those providers on the main
 * looper. The initial fixes and every later update both go through setLastLocation, which keeps
 * the newest fix by time in shared static state. All three methods lock on the class, so init,
 * deinit and updates never interleave.
 */
package com.lexun.bubble.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.lexun.game.cocos2dx.Lua_SDK;

/**
 * The game's location source. No Baidu location SDK is shipped, so this asks the platform
 * LocationManager for updates (network, and GPS when fine location is granted) and keeps the latest fix.
 */
public class BaiduLocation {
    private static final String TAG = "BaiduLocation";
    /**
     * Updates come at most once a minute and only after a move of at least 100 metres, as the two
     * minimums given to requestLocationUpdates.
     */
    private static final long MIN_TIME_MS = 60 * 1000;
    private static final float MIN_DISTANCE_M = 100;

    /**
     * Set only after at least one provider was registered, so locationSdkDeinit removes exactly
     * that registration.
     */
    private static LocationManager manager;
    private static LocationListener listener;
    private static Location lastLocation;

    public static synchronized void locationSdkInit() {
        // Init can be called again, and dropping the old listener first keeps two registrations
        // from running at the same time.
        locationSdkDeinit();
        Activity activity = Lua_SDK.context;
        if (activity == null) {
            return;
        }
        boolean fine = ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED;
        // Fine location implies coarse, so either grant is enough to go on.
        boolean coarse = fine || ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION)
                == PackageManager.PERMISSION_GRANTED;
        if (!coarse) {
            Log.i(TAG, "location not permitted");
            return;
        }
        LocationManager lm = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        if (lm == null) {
            return;
        }
        LocationListener updates = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                setLastLocation(location);
            }

            @Override
            @SuppressWarnings("deprecation") // still abstract before API 29
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
            }
        };
        boolean requested = false;
        try {
            for (String provider : lm.getAllProviders()) {
                // Network is used with either grant and GPS only with fine location; every other
                // provider is skipped.
                boolean allowed = LocationManager.NETWORK_PROVIDER.equals(provider)
                        || (fine && LocationManager.GPS_PROVIDER.equals(provider));
                if (!allowed) {
                    continue;
                }
                Location known = lm.getLastKnownLocation(provider);
                if (known != null) {
                    setLastLocation(known);
                }
                lm.requestLocationUpdates(provider, MIN_TIME_MS, MIN_DISTANCE_M, updates, Looper.getMainLooper());
                requested = true;
            }
        } catch (SecurityException | IllegalArgumentException e) {
            Log.w(TAG, "location updates refused", e);
            // If a request is refused part-way through, providers already registered are removed,
            // so no listener outlives a failed init.
            lm.removeUpdates(updates);
            return;
        }
        // With no usable provider nothing is kept, and a later deinit does nothing.
        if (requested) {
            manager = lm;
            listener = updates;
        }
    }

    public static synchronized void locationSdkDeinit() {
        if (manager != null && listener != null) {
            manager.removeUpdates(listener);
        }
        manager = null;
        listener = null;
    }

    private static synchronized void setLastLocation(Location location) {
        // A fix older than the one held is dropped, so a stale last known location read after a
        // live update cannot overwrite it; a fix with an equal time replaces it.
        if (lastLocation == null || location.getTime() >= lastLocation.getTime()) {
            lastLocation = location;
        }
    }
}
