package com.galvanix.accesscontrol.modules.remote.remotes.ble.model;

import com.galvanix.accesscontrol.config.AppData;

/**
 * The in-memory auto-trigger latch: closed while an auto-trigger is under way, and after a
 * failure that retrying can't mend, until reset. The 60 s cooldown after a successful
 * auto-trigger is kept in AppData.
 */
public class AutoTriggerState {

    private static volatile boolean sEnabled = true;

    /**
     * Opens the latch and ends the cooldown.
     */
    public static void reset() {
        sEnabled = true;
        AppData.getInstance().resetRemoteAutoTriggerCooldown();
    }

    public static void disableAutoTrigger() {
        sEnabled = false;
    }

    public static boolean isAutoTriggerEnabled() {
        return sEnabled;
    }

    public static boolean isOnCooldown() {
        return AppData.getInstance().isOnAutoTriggerCooldown();
    }
}
