/*
 * Carries a location to persist together with the configured params; the context argument is
 * accepted but not stored.
 */
package com.dorbefen.locationmanager.event;

import android.content.Context;

import com.dorbefen.locationmanager.location.TSLocation;

import org.json.JSONObject;

public class PersistEvent {

    public final TSLocation location;
    public final JSONObject params;

    public PersistEvent(Context context, TSLocation location, JSONObject params) {
        this.location = location;
        this.params = params;
    }
}
