package com.galvanix.accesscontrol.modules.remote.remotes.ble.model;

import com.galvanix.accesscontrol.config.AppData;
import com.galvanix.openitemsdk.config.AppPreferences;

/**
 * The in-memory auto-trigger latch. An auto-trigger closes it while it is under way, and it opens
 * again once that trigger has ended, which the stored cooldown shows: RemotesFragment starts the
 * 60 s cooldown (kept in AppData) after a success, so the cooldown spaces the next auto-trigger,
 * and ends it after a timeout or another error, so the next reading retries. Closed again while
 * under way, after a failure that retrying can't mend, it stays closed until reset.
 */
public class AutoTriggerState {

    private static boolean sEnabled = true;

    /**
     * The stored cooldown start when an auto-trigger closed the latch; null while it stays closed
     * until reset.
     */
    private static Long sUnderWayFrom;

    /**
     * Opens the latch and ends the cooldown.
     */
    public static synchronized void reset() {
        sEnabled = true;
        sUnderWayFrom = null;
        AppData.getInstance().resetRemoteAutoTriggerCooldown();
    }

    public static synchronized void disableAutoTrigger() {
        if (sEnabled) {
            // No cooldown is stored as 1 ms past the epoch instead of 0, so that a cooldown ended
            // after a timeout (0) shows as a change; either is long past.
            if (lastAutoTrigger() == 0)
                AppData.getInstance().setRemoteAutoTriggerCooldown(1);
            sUnderWayFrom = lastAutoTrigger();
        } else {
            sUnderWayFrom = null;
        }
        sEnabled = false;
    }

    public static synchronized boolean isAutoTriggerEnabled() {
        if (!sEnabled && sUnderWayFrom != null && sUnderWayFrom != lastAutoTrigger()) {
            sEnabled = true;
            sUnderWayFrom = null;
        }
        return sEnabled;
    }

    public static boolean isOnCooldown() {
        return AppData.getInstance().isOnAutoTriggerCooldown();
    }

    private static long lastAutoTrigger() {
        return AppPreferences.getInstance().getLong(AppData.c_LastRemoteAutoTrigger, 0);
    }
}
