/*
 * Looks up geofences by identifier in the shared database's geofences table, returning a new
 * TSGeofence that holds just the identifier when a row matches, else null.
 */
package com.dorbefen.locationmanager.data.sqlite;

import android.content.Context;
import android.database.DatabaseUtils;

import com.dorbefen.locationmanager.geofence.TSGeofence;

public class GeofenceDAO {

    private final LocationDatabase database;

    private GeofenceDAO(Context context) {
        database = LocationDatabase.getInstance(context);
    }

    public static GeofenceDAO getInstance(Context context) {
        return new GeofenceDAO(context);
    }

    public TSGeofence find(String identifier) {
        // Counts matching rows with a bound argument instead of loading them; because identifier
        // is the primary key, the count is 0 or 1.
        return DatabaseUtils.queryNumEntries(database.db, "geofences", "identifier = ?", new String[]{identifier}) > 0 ? new TSGeofence(identifier) : null;
    }
}
