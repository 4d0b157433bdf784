/*
 * Once a second, as scheduled by RemotesFragment, this task shows how many seconds are left of a
 * 60-second auto-trigger cooldown in the fragment's ticker view. It reads the stored value as
 * elapsed milliseconds, so 45000 gives 15. When the count reaches zero, it asks the fragment to
 * check its banner again.
 */
package com.galvanix.accesscontrol.modules.remote;

import com.galvanix.accesscontrol.config.AppData;
import com.galvanix.openitemsdk.utils.Crashlytics;

import java.util.TimerTask;

class CooldownTickerTask extends TimerTask {
    final RemotesFragment fragment;

    CooldownTickerTask(RemotesFragment remotesFragment) {
        this.fragment = remotesFragment;
    }

    @Override
    public void run() {
        try {
            long cooldownTicker = AppData.getInstance().getRemoteAutoTriggerCooldown();

            // seconds left of the 60 second cooldown
            long tick = 60L - (cooldownTicker / 1000);
            if (tick <= 0) {
                tick = 0;

                this.fragment.showHideAutoTriggerCooldownBanner();
            }

            final android.widget.TextView ticker = this.fragment.tvCooldownTicker;
            final String text = "" + tick;
            if (ticker != null) {
                // Timer tasks run on the Timer's own thread, so the text update is posted to the
                // view's UI thread.
                ticker.post(() -> ticker.setText(text));
            }
        } catch (Exception ex) {
            Crashlytics.getInstance().recordException(ex);
        }
    }
}
