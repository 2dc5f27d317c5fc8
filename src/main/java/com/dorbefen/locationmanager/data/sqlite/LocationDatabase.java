/*
 * Opens one process-wide SQLite database, creates its locations and geofences tables when missing,
 * and appends locations to it as JSON text. Other classes reach the tables through the public db
 * handle.
 */
package com.dorbefen.locationmanager.data.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.dorbefen.locationmanager.location.TSLocation;

public class LocationDatabase {

    private static LocationDatabase instance;

    public final SQLiteDatabase db;

    private LocationDatabase(Context context) {
        db = context.openOrCreateDatabase("locationmanager.db", Context.MODE_PRIVATE, null);
        // AUTOINCREMENT ids rise with each insert, so id order is insertion order.
        db.execSQL("CREATE TABLE IF NOT EXISTS locations (id INTEGER PRIMARY KEY AUTOINCREMENT, json TEXT)");
        db.execSQL("CREATE TABLE IF NOT EXISTS geofences (identifier TEXT PRIMARY KEY)");
    }

    /**
     * Synchronized so that concurrent first calls build one instance; the first caller's context
     * opens the database, and later contexts are ignored.
     */
    public static synchronized LocationDatabase getInstance(Context context) {
        if (instance == null) {
            instance = new LocationDatabase(context);
        }
        return instance;
    }

    /**
     * Stores the location's JSON string form; insert returns -1 on error, which becomes false.
     */
    public boolean persist(TSLocation location) {
        ContentValues values = new ContentValues();
        values.put("json", location.toString());
        return db.insert("locations", null, values) != -1;
    }
}
