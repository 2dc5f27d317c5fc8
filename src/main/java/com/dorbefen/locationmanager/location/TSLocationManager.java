/*
 * Wraps the system LocationManager to report the best location provider that is currently enabled.
 */
package com.dorbefen.locationmanager.location;

import android.content.Context;
import android.location.Criteria;
import android.location.LocationManager;

public class TSLocationManager {

    private final LocationManager locationManager;

    private TSLocationManager(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public static TSLocationManager getInstance(Context context) {
        return new TSLocationManager(context);
    }

    public String getCurrentLocationProvider() {
        // An empty Criteria sets no requirement, and enabledOnly true limits the choice to enabled
        // providers; getBestProvider returns null when none is enabled.
        return locationManager.getBestProvider(new Criteria(), true);
    }
}
