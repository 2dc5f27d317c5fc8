/*
 * Holds a geofence's identifier, the only geofence data this code keeps.
 */
package com.dorbefen.locationmanager.geofence;

public class TSGeofence {

    public final String identifier;

    public TSGeofence(String identifier) {
        this.identifier = identifier;
    }
}
