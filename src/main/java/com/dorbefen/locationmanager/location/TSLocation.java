/*
 * Builds a JSON record of an Android location: first every extra from the location's bundle, then
 * timestamp, coordinates, accuracy, detected activity type and provider. The fixed fields are
 * written after the extras, so an extra with the same key is overwritten.
 */
package com.dorbefen.locationmanager.location;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;

import com.google.android.gms.location.DetectedActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class TSLocation extends JSONObject {

    public TSLocation(Context context, Location location, DetectedActivity activity) {
        // The provider defaults to null, and putting null removes the key, so such records have no
        // provider field.
        this(context, location, activity, null);
    }

    public TSLocation(Context context, Location location, DetectedActivity activity, String provider) {
        Bundle extras = location.getExtras();
        try {
            for (String key : extras.keySet()) {
                put(key, extras.get(key));
            }
            put("timestamp", location.getTime());
            put("latitude", location.getLatitude());
            put("longitude", location.getLongitude());
            put("accuracy", location.getAccuracy());
            put("activity", activity.getType());
            put("provider", provider);
        } catch (JSONException e) {
            // A JSONException, for example from a NaN number, is rethrown unchecked so callers
            // need no catch block.
            throw new IllegalArgumentException(e);
        }
    }
}
