package com.dorbefen.locationmanager.adapter;

import android.content.Context;

import com.dorbefen.locationmanager.adapter.callback.TSSyncCallback;

public class BackgroundGeolocation {

    public static BackgroundGeolocation getInstance(Context context) {
        return new BackgroundGeolocation();
    }

    // No HTTP client in this library: a sync fails, and the locations stay persisted.
    public void sync(TSSyncCallback callback) {
        callback.onFailure("no HTTP client");
    }
}
