/*
 * Reads tracking settings from the private "TSConfig" preferences file, each getter falling back
 * to a default when the key is absent, and exposes a separate "TSConfig.params" file as a JSON
 * object. Nothing is cached, so every call reads the currently stored value.
 */
package com.dorbefen.locationmanager.adapter;

import android.content.Context;
import android.content.SharedPreferences;

import com.dorbefen.locationmanager.location.TSLocation;

import org.json.JSONObject;

public class TSConfig {

    private final Context context;
    private final SharedPreferences prefs;

    private TSConfig(Context context) {
        this.context = context;
        prefs = context.getSharedPreferences("TSConfig", Context.MODE_PRIVATE);
    }

    public static TSConfig getInstance(Context context) {
        return new TSConfig(context);
    }

    /**
     * The odometer is stored as a float and widened to double, so it keeps only float precision.
     */
    public double getOdometer() {
        return prefs.getFloat("odometer", 0);
    }

    public boolean getIsMoving() {
        return prefs.getBoolean("isMoving", false);
    }

    public int getMaxRecordsToPersist() {
        return prefs.getInt("maxRecordsToPersist", -1);
    }

    public int getMaxDaysToPersist() {
        return prefs.getInt("maxDaysToPersist", 1);
    }

    public boolean getPersist() {
        return prefs.getBoolean("persist", true);
    }

    /**
     * The location argument is not consulted; the result is just the persist setting, true by
     * default.
     */
    public boolean shouldPersist(TSLocation location) {
        return getPersist();
    }

    public boolean getAutoSync() {
        return prefs.getBoolean("autoSync", false);
    }

    /**
     * Each stored preference becomes one JSON member, so an empty params file gives {}.
     */
    public JSONObject getParams() {
        return new JSONObject(context.getSharedPreferences("TSConfig.params", Context.MODE_PRIVATE).getAll());
    }
}
