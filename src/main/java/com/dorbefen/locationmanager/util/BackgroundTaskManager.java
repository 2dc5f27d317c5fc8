/*
 * Holds a partial wake lock per background task so the CPU stays awake until the task is stopped.
 * Starting a task returns the lock's index in a list as its id, and stopping releases that lock if
 * it is still held; both run synchronized on the shared instance.
 */
package com.dorbefen.locationmanager.util;

import android.content.Context;
import android.os.PowerManager;

import java.util.ArrayList;
import java.util.List;

public class BackgroundTaskManager {

    private static final BackgroundTaskManager instance = new BackgroundTaskManager();

    private final List<PowerManager.WakeLock> tasks = new ArrayList<>();

    public static BackgroundTaskManager getInstance() {
        return instance;
    }

    public synchronized int startBackgroundTask(Context context) {
        PowerManager.WakeLock wakeLock = ((PowerManager) context.getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "locationmanager:task");
        wakeLock.acquire();
        tasks.add(wakeLock);
        // Ids count up from 0 and entries are never removed, so an id stays valid; for example,
        // the third task started gets id 2.
        return tasks.size() - 1;
    }

    public synchronized void stopBackgroundTask(Context context, int taskId) {
        // The isHeld check makes a repeated stop harmless instead of releasing the lock a second
        // time.
        if (tasks.get(taskId).isHeld()) {
            tasks.get(taskId).release();
        }
    }
}
