/*
 * Stand-in for Goldfinger (co.infinum:goldfinger 1.x, as AuthHelper calls it; the served 2.x has
 * another API). It reports a device without fingerprint hardware: nothing is enrolled, and
 * authenticate fails with Error.HARDWARE_UNAVAILABLE, told on the main looper. It never succeeds.
 */
package co.infinum.goldfinger;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class Goldfinger {

    public interface Callback {
        void onSuccess(String value);

        void onError(Error error);
    }

    public static class Builder {
        public Builder(Context context) {
        }

        public Goldfinger build() {
            return new Goldfinger();
        }
    }

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    private Goldfinger() {
    }

    public boolean hasFingerprintHardware() {
        return false;
    }

    public boolean hasEnrolledFingerprint() {
        return false;
    }

    public void authenticate(final Callback callback) {
        mMainHandler.post(() -> callback.onError(Error.HARDWARE_UNAVAILABLE));
    }

    /** Drops an error not yet told. */
    public void cancel() {
        mMainHandler.removeCallbacksAndMessages(null);
    }
}
