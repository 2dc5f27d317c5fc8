/*
 * Stores the most probable activity from each activity-recognition intent in a static field, which
 * other code reads through getLastActivity.
 */
package com.dorbefen.locationmanager.service;

import android.app.IntentService;
import android.content.Intent;

import com.google.android.gms.location.ActivityRecognitionResult;
import com.google.android.gms.location.DetectedActivity;

public class ActivityRecognitionService extends IntentService {

    /**
     * Starts as UNKNOWN with confidence 0, so readers get a value before any result arrives.
     */
    private static DetectedActivity lastActivity = new DetectedActivity(DetectedActivity.UNKNOWN, 0);

    public ActivityRecognitionService() {
        super("ActivityRecognitionService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        lastActivity = ActivityRecognitionResult.extractResult(intent).getMostProbableActivity();
    }

    public static DetectedActivity getLastActivity() {
        return lastActivity;
    }
}
