/*
 * Handles a geofence transition delivered by Play services. The receiver starts a background task
 * and constructs the handler, whose constructor processes the event at once. Processing logs the
 * transition, adds odometer, battery and motion extras to the triggering location, and posts a
 * location event on the EventBus. Then, for each triggering geofence found in the geofence DAO, it
 * tries to persist the location and posts a geofence event. Every path ends by scheduling
 * stopTaskAfter, which releases the background task a second later.
 */
package com.dorbefen.locationmanager.geofencing;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;
import com.dorbefen.locationmanager.adapter.BackgroundGeolocation;
import com.dorbefen.locationmanager.adapter.TSConfig;
import com.dorbefen.locationmanager.adapter.callback.TSSyncCallback;
import com.dorbefen.locationmanager.permission.PersistPermission;
import com.dorbefen.locationmanager.data.LocationModel;
import com.dorbefen.locationmanager.data.sqlite.GeofenceDAO;
import com.dorbefen.locationmanager.data.sqlite.LocationDatabase;
import com.dorbefen.locationmanager.event.GeofenceEvent;
import com.dorbefen.locationmanager.event.PersistEvent;
import com.dorbefen.locationmanager.geofence.TSGeofence;
import com.dorbefen.locationmanager.location.TSLocation;
import com.dorbefen.locationmanager.location.TSLocationManager;
import com.dorbefen.locationmanager.logger.TSLog;
import com.dorbefen.locationmanager.logger.TSMediaPlayer;
import com.dorbefen.locationmanager.service.ActivityRecognitionService;
import com.dorbefen.locationmanager.util.BackgroundTaskManager;
import com.dorbefen.tslocationmanager.Application;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class GeofenceEventHandler {

    /**
     * Prefix for the debug message logged when the background task is released.
     */
    public static String logTag = Application.decodeString("");

    private Context context;
    // This identifier is used with BackgroundTaskManager, allowing task to remain alive for a short period of time while processing.
    private int taskId;

    /**
     * The constructor does all the work synchronously, so taskId and context must be assigned
     * before handleGeofenceEvent runs. The delayed stop and every lookup read them.
     */
    public GeofenceEventHandler(Context context, GeofencingEvent event, int taskId) {
        this.taskId = taskId;
        this.context = context;

        handleGeofenceEvent(event);
    }

    // Play services hands each geofence transition to this receiver.
    public static class Receiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The id returned by startBackgroundTask is handed to the handler so it can later stop
            // that same task.
            new GeofenceEventHandler(context, GeofencingEvent.fromIntent(intent), BackgroundTaskManager.getInstance().startBackgroundTask(context));
        }
    }

    /**
     * The stop is deferred by delay milliseconds on the main looper, so the task outlives the work
     * that scheduled it. Several paths call this, so one event can schedule more than one stop for
     * the same taskId.
     */
    private void stopTaskAfter(long delay) {
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                TSLog.logger.debug(logTag + Application.decodeString(""));
                BackgroundTaskManager.getInstance().stopBackgroundTask(context, taskId);
            }
        }, delay);
    }

    /**
     * Mutates the location's extras bundle, creating one if it is absent, then stores it back with
     * setExtras. handleGeofenceEvent relies on this so that getExtras afterwards is non-null.
     */
    private void addLocationExtras(Location location) {
        Bundle extras = location.getExtras();
        TSConfig config = TSConfig.getInstance(context);

        if (extras == null) {
            extras = new Bundle();
        }
        extras.putString(Application.decodeString(""), Application.decodeString(""));
        extras.putFloat(Application.decodeString(""), (float) config.getOdometer());

        // Registering a null receiver for a sticky broadcast returns the last sticky intent
        // without subscribing. This reads battery state synchronously; a null result skips the
        // battery extras.
        Intent intent = context.registerReceiver(null, new IntentFilter(Application.decodeString("")));
        if (intent != null) {
            int level = intent.getIntExtra(Application.decodeString(""), -1);
            int scale = intent.getIntExtra(Application.decodeString(""), -1);
            // The level is stored as a fraction of scale: for example, level 45 with scale 100
            // gives 0.45.
            float batteryLevel = level / (float) scale;
            extras.putFloat(Application.decodeString(""), batteryLevel);

            int batteryStatus = intent.getIntExtra(Application.decodeString(""), -1);
            // Both charging and full count as charging, so a plugged-in device reporting FULL
            // stores true.
            boolean isCharging = batteryStatus == BatteryManager.BATTERY_STATUS_CHARGING ||
                    batteryStatus == BatteryManager.BATTERY_STATUS_FULL;

            extras.putBoolean(Application.decodeString(""), isCharging);
        }

        location.setExtras(extras);
    }

    private void handleGeofenceEvent(GeofencingEvent event) {
        String action = Application.decodeString("");
        String beep = "";
        // Any other transition value leaves action at its default and beep empty.
        switch (event.getGeofenceTransition()) {
            case Geofence.GEOFENCE_TRANSITION_ENTER:
                action = Application.decodeString("");
                beep = Application.decodeString("");
                break;
            case Geofence.GEOFENCE_TRANSITION_EXIT:
                action = Application.decodeString("");
                beep = Application.decodeString("");
                break;
            case Geofence.GEOFENCE_TRANSITION_DWELL:
                action = Application.decodeString("");
                beep = Application.decodeString("");
                break;
        }
        TSMediaPlayer.getInstance().debug(context, beep);

        StringBuilder sb = new StringBuilder();
        sb.append(TSLog.header(Application.decodeString("")+action));
        // Adds one box row per triggering geofence id under the header that names the action.
        for (Geofence geofence : event.getTriggeringGeofences()) {
            sb.append(TSLog.boxRow(geofence.getRequestId()));
        }
        sb.append(Application.decodeString(""));
        TSLog.logger.info(sb.toString());

        Location triggeringLocation = event.getTriggeringLocation();
        // Must run before the getExtras call below, which relies on the bundle this creates.
        addLocationExtras(triggeringLocation);

        TSConfig config = TSConfig.getInstance(context);
        GeofenceDAO dao = GeofenceDAO.getInstance(context);
        TSLocationManager locationManager = TSLocationManager.getInstance(context);

        // Add current motion-state & odometer value to extras.
        Bundle extras = triggeringLocation.getExtras();
        // Adds the moving flag and writes the odometer again, overwriting the value set by
        // addLocationExtras.
        extras.putBoolean(Application.decodeString(""), config.getIsMoving());
        extras.putFloat(Application.decodeString(""), (float) config.getOdometer());

        // Fire "location" event for any listener
        EventBus.getDefault().post(new TSLocation(context, triggeringLocation, ActivityRecognitionService.getLastActivity(), locationManager.getCurrentLocationProvider()));

        // Build an event for *each* geofence that fired.
        for (Geofence geofence : event.getTriggeringGeofences()) {
            // If not configured to persist anything, do nothing.
            if (config.getMaxRecordsToPersist() == 0) {
                // The break ends the loop for all remaining geofences, since this setting is the
                // same for each. No geofence events are posted in this case.
                stopTaskAfter(1000);
                break;
            }
            // Find the Geofence in plugin's DB by identifier.
            TSGeofence tsgeofence = dao.find(geofence.getRequestId());
            if (tsgeofence == null) {
                TSLog.logger.error(Application.decodeString("")+geofence.getRequestId());
                // A geofence unknown to the DAO is skipped, but the remaining ones are still
                // processed.
                stopTaskAfter(1000);
                continue;
            }

            TSLocation tsLocation = new TSLocation(context, triggeringLocation, ActivityRecognitionService.getLastActivity());
            GeofenceEvent tsGeofenceEvent = new GeofenceEvent(event, tsgeofence, tsLocation);
            // The location is persisted before this geofence's event is posted.
            persistLocation(tsGeofenceEvent.getLocation());

            // Fire the geofence event
            EventBus.getDefault().post(tsGeofenceEvent);
        }
    }

    /**
     * Persists location to DB if configured to do so and there are no Subscribers to "persistlocation" event
     */
    private void persistLocation(final TSLocation tsLocation) {
        // Every branch schedules stopTaskAfter except the successful auto-sync path, which leaves
        // it to the sync callback.
        TSConfig config = TSConfig.getInstance(context);
        // If config.shouldPersist = false, do nothing.
        if (!config.shouldPersist(tsLocation)) {
            stopTaskAfter(1000);
            return;
        }
        // Check if any subscribers registered for "persistlocation" event
        if (EventBus.getDefault().hasSubscriberForEvent(PersistEvent.class)) {
            // There's a subscriber to "persistlocation" event:  fire the event and check for permission first!
            if (PersistPermission.getInstance().checkPermission(context)) {
                // When any subscriber exists, it takes over persistence and the database write
                // below is skipped.
                EventBus.getDefault().post(new PersistEvent(context, tsLocation, config.getParams()));
            } else {
                // Without permission, do *not* fire event to subscribers and nothing is persisted.
                TSLog.logger.warn(TSLog.warn(Application.decodeString("")));
            }
        } else {
            // Writing requires both a non-zero max days and persist enabled; otherwise nothing is
            // stored and the task stop is scheduled.
            if (config.getMaxDaysToPersist() != 0 && config.getPersist()) {
                if (LocationDatabase.getInstance(context).persist(tsLocation)) {
                    if (config.getAutoSync()) {
                        // The task is stopped once the sync completes.
                        BackgroundGeolocation.getInstance(context).sync(new TSSyncCallback() {
                            @Override
                            public void onFailure(String error) {
                                stopTaskAfter(1000);
                            }

                            @Override
                            public void onSuccess(List<LocationModel> locations) {
                                stopTaskAfter(1000);
                            }
                        });
                        // Returning here keeps the stop from being scheduled before the sync
                        // reports success or failure.
                        return;
                    }
                } else {
                    // A failed write is logged, and the method falls through to the final stop
                    // without syncing.
                    TSLog.logger.error(TSLog.error(Application.decodeString("")+tsLocation));
                }
            } else {
                stopTaskAfter(1000);
                return;
            }
        }

        // Reached after posting a PersistEvent, after a permission refusal, after a failed write,
        // or after a successful write with auto-sync off.
        stopTaskAfter(1000);
    }
}
