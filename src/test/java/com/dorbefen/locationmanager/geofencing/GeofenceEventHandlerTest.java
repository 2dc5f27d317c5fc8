/*
 * Drives the geofence broadcast receiver with synthetic enter transitions and checks the posted
 * events, the wake-lock release and the stored location count. The test and a persist subscriber
 * both append to one list, so the list's final order shows which events each entry produced.
 */
package com.dorbefen.locationmanager.geofencing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.location.Location;
import android.os.Looper;

import com.dorbefen.locationmanager.data.sqlite.LocationDatabase;
import com.dorbefen.locationmanager.event.GeofenceEvent;
import com.dorbefen.locationmanager.event.PersistEvent;
import com.dorbefen.locationmanager.permission.PersistPermission;
import com.google.android.gms.common.internal.safeparcel.SafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelableSerializer;
import com.google.android.gms.location.Geofence;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPowerManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class GeofenceEventHandlerTest {

    private final Application context = RuntimeEnvironment.getApplication();
    private final ArrayList<Object> events = new ArrayList<>();

    @Subscribe
    public void onGeofence(GeofenceEvent event) {
        events.add(event.geofence.identifier);
    }

    public class PersistSubscriber {
        @Subscribe
        public void onPersist(PersistEvent event) {
            events.add(event.params);
        }
    }

    /**
     * Serializes a real Geofence into the extra from which GeofencingEvent reads its list, with
     * transition 1 (enter) and a gps location, then returns the cumulative count of location rows.
     */
    private long enter(String identifier) {
        Geofence geofence = new Geofence.Builder().setRequestId(identifier).setCircularRegion(52.5, 13.4, 100).setExpirationDuration(-1).setTransitionTypes(1).build();
        new GeofenceEventHandler.Receiver().onReceive(context, new Intent()
                .putExtra("com.google.android.location.intent.extra.transition", 1)
                .putExtra("com.google.android.location.intent.extra.geofence_list", new ArrayList<>(Collections.singleton(SafeParcelableSerializer.serializeToBytes((SafeParcelable) geofence))))
                .putExtra("com.google.android.location.intent.extra.triggering_location", new Location("gps")));
        // Runs work posted to the main looper for up to one second, so handling finishes before
        // the wake-lock and row-count checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The most recent wake lock must already be released once handling is done.
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        return DatabaseUtils.queryNumEntries(LocationDatabase.getInstance(context).db, "locations");
    }

    @Test
    public void enteringAKnownGeofencePostsItsEventAndPersistsTheLocation() {
        // Registers 'home' as a known geofence directly in the shared table.
        LocationDatabase.getInstance(context).db.execSQL("INSERT INTO geofences VALUES ('home')");
        EventBus.getDefault().register(this);
        // An unknown identifier yields no event and no stored row.
        assertEquals(0, enter("unknown"));
        // A known geofence records its identifier and stores one row.
        assertEquals(1, enter("home"));
        // Once a PersistEvent subscriber is registered, the row count stays at 1, and the
        // subscriber records the params from the empty params preferences, {}.
        EventBus.getDefault().register(new PersistSubscriber());
        assertEquals(1, enter("home"));
        // After PERSIST is granted, the count still stays at 1 and no further params entry is
        // expected.
        shadowOf(context).grantPermissions(PersistPermission.PERSIST);
        assertEquals(1, enter("home"));
        // Expected order: home from the second entry, home and {} from the third, and home from
        // the fourth.
        assertEquals("[home, home, {}, home]", events.toString());
    }
}
