package com.galvanix.openitemsdk;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.galvanix.openitemsdk.utils.Crashlytics;

import io.realm.RealmConfiguration;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Entry point of the SDK. The hosting app hands itself over once with {@link #with}, as the
 * provider of its context, main activity and location, together with its sign-out action.
 */
public class OpenItemSDK {

    private static final String TAG = "OpenItemSDK";

    /**
     * Implemented by the hosting Application.
     */
    public interface ContextProvider {
        Context onContextRequired();

        Activity onMainActivityRequired();

        Location onLocationRequired();
    }

    public static final String REALM_FILE_NAME = "openitem.realm";
    public static final long REALM_SCHEMA_VERSION = 1;

    /**
     * App folders under the files directory.
     */
    public static final String FOLDER_SHARING = "sharing";
    public static final String FOLDER_DOWNLOADS = "downloads";
    public static final String FOLDER_UPLOADS = "uploads";
    public static final String FOLDER_RECORDINGS = "recordings";

    /**
     * The application context. Holds null until with() has run, so get() never throws.
     */
    public static WeakReference<Context> context = new WeakReference<>(null);

    private static ContextProvider contextProvider;
    private static Runnable signOutCallback;
    private static Location location;
    private static OpenItemSDK instance;

    private OpenItemSDK() {
    }

    public static synchronized OpenItemSDK getInstance() {
        if (instance == null) {
            instance = new OpenItemSDK();
        }
        return instance;
    }

    /**
     * Sets up the SDK for the hosting app. onSignOut is what {@link #signOut()} runs.
     */
    public static OpenItemSDK with(ContextProvider provider, Runnable onSignOut) {
        contextProvider = provider;
        signOutCallback = onSignOut;
        if (provider != null) {
            Context ctx = provider.onContextRequired();
            if (ctx != null) {
                context = new WeakReference<>(ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx);
            }
        }
        return getInstance();
    }

    /**
     * Null until with() has run.
     */
    public static Context getContext() {
        Context ctx = context != null ? context.get() : null;
        if (ctx == null && contextProvider != null) {
            ctx = contextProvider.onContextRequired();
            if (ctx != null)
                context = new WeakReference<>(ctx);
        }
        return ctx;
    }

    /**
     * The app's main activity, or null while it has none.
     */
    public static Activity getMainActivity() {
        return contextProvider != null ? contextProvider.onMainActivityRequired() : null;
    }

    /**
     * Runs the app's sign-out action on the main thread. Does nothing before with().
     */
    public static void signOut() {
        final Runnable callback = signOutCallback;
        if (callback == null) {
            Log.w(TAG, "signOut: no sign-out action set");
            return;
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            callback.run();
        } else {
            new Handler(Looper.getMainLooper()).post(callback);
        }
    }

    /**
     * The app's location, never null: the provider's location first, then the last one the SDK
     * stored, else a 0,0 location.
     */
    public Location getLocation() {
        Location result = null;
        if (contextProvider != null)
            result = contextProvider.onLocationRequired();
        if (result == null)
            result = location;
        if (result == null) {
            result = new Location("");
            result.setLatitude(0);
            result.setLongitude(0);
        }
        return result;
    }

    /**
     * The last location stored through setLocation, or null when none was.
     */
    public static Location getLocationFromSelf() {
        return location;
    }

    public static void setLocation(Location value) {
        location = value;
    }

    public static RealmConfiguration getDefaultRealmConfiguration() {
        return new RealmConfiguration.Builder()
                .name(REALM_FILE_NAME)
                .schemaVersion(REALM_SCHEMA_VERSION)
                .deleteRealmIfMigrationNeeded()
                .build();
    }

    /**
     * Clears this app's log buffer, so nothing logged so far can be read from the device.
     */
    public static void clearLogcat() {
        try {
            Runtime.getRuntime().exec(new String[]{"logcat", "-c"});
        } catch (Exception e) {
            Log.w(TAG, "clearLogcat: " + e);
        }
    }

    /**
     * Matches running services by class name. False without a context.
     */
    public static boolean isMyServiceRunning(Class<?> serviceClass) {
        Context ctx = getContext();
        if (ctx == null || serviceClass == null)
            return false;
        ActivityManager manager = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager == null)
            return false;
        List<ActivityManager.RunningServiceInfo> services = manager.getRunningServices(Integer.MAX_VALUE);
        if (services == null)
            return false;
        for (ActivityManager.RunningServiceInfo service : services) {
            if (service.service != null && serviceClass.getName().equals(service.service.getClassName()))
                return true;
        }
        return false;
    }

    /**
     * Schedules the app's launch activity 100 ms ahead and ends the process, so the next start has
     * fresh state. Without a context or launch intent the process ends without a relaunch.
     */
    public static void restartApp() {
        try {
            Context ctx = getContext();
            if (ctx != null) {
                Intent launchIntent = ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName());
                if (launchIntent != null) {
                    launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    int flags = PendingIntent.FLAG_CANCEL_CURRENT;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                        flags |= PendingIntent.FLAG_IMMUTABLE;
                    PendingIntent pendingIntent = PendingIntent.getActivity(ctx, 123456, launchIntent, flags);
                    AlarmManager alarmManager = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
                    if (alarmManager != null)
                        alarmManager.set(AlarmManager.RTC, System.currentTimeMillis() + 100, pendingIntent);
                }
            }
        } catch (Exception e) {
            Crashlytics.getInstance().recordException(TAG, e);
        }
        System.exit(0);
    }

    /**
     * The app folder with this name under the files directory; created when missing.
     */
    public static File getAppFolder(Context ctx, String name) {
        File folder = new File(ctx.getFilesDir(), name);
        if (!folder.exists())
            folder.mkdirs();
        return folder;
    }

    /**
     * Deletes everything inside the folder (recursively) and keeps the folder. Returns the number
     * of files deleted.
     */
    static int deleteFolderContents(File folder) {
        int deleted = 0;
        if (folder == null || !folder.isDirectory())
            return 0;
        File[] children = folder.listFiles();
        if (children == null)
            return 0;
        for (File child : children) {
            if (child.isDirectory()) {
                deleted += deleteFolderContents(child);
                child.delete();
            } else if (child.delete()) {
                deleted++;
            }
        }
        return deleted;
    }

    /**
     * Files waiting in an app folder. Empty files are left-overs of writes that never finished and
     * are deleted; the rest are returned, oldest first.
     */
    static List<File> collectPendingFiles(File folder) {
        List<File> pending = new ArrayList<>();
        File[] children = folder != null ? folder.listFiles() : null;
        if (children == null)
            return pending;
        for (File child : children) {
            if (!child.isFile())
                continue;
            if (child.length() == 0) {
                child.delete();
            } else {
                pending.add(child);
            }
        }
        Collections.sort(pending, (a, b) -> Long.compare(a.lastModified(), b.lastModified()));
        return pending;
    }

    /**
     * Empties the named app folders ("sharing", "downloads", ...) in the files, cache and external
     * files directories. Result: number of files deleted.
     */
    public static class DeleteFilesTask extends AsyncTask<String, Void, Integer> {

        @Override
        protected Integer doInBackground(String... folderNames) {
            int deleted = 0;
            Context ctx = getContext();
            if (ctx == null || folderNames == null)
                return 0;
            try {
                for (String name : folderNames) {
                    if (name == null || name.isEmpty() || name.contains(".."))
                        continue;
                    deleted += deleteFolderContents(new File(ctx.getFilesDir(), name));
                    deleted += deleteFolderContents(new File(ctx.getCacheDir(), name));
                    File external = ctx.getExternalFilesDir(null);
                    if (external != null)
                        deleted += deleteFolderContents(new File(external, name));
                }
            } catch (Exception e) {
                Crashlytics.getInstance().recordException(TAG, e);
            }
            return deleted;
        }

        @Override
        protected void onPostExecute(Integer deleted) {
            Log.d(TAG, "DeleteFilesTask: deleted " + deleted + " file(s)");
        }
    }

    /**
     * Goes through the files waiting in the "uploads" folder. No upload endpoint is known to the
     * SDK, so the files stay queued; empty left-overs are removed. The parameter names the source
     * ("unknown" from the app). Result: the files still waiting.
     */
    public static class UploadFilesTask extends AsyncTask<String, Void, List<File>> {

        private final WeakReference<Context> taskContext;

        public UploadFilesTask(Context context) {
            this.taskContext = new WeakReference<>(context);
        }

        protected String folderName() {
            return FOLDER_UPLOADS;
        }

        @Override
        protected List<File> doInBackground(String... sources) {
            Context ctx = taskContext.get();
            if (ctx == null)
                return new ArrayList<>();
            try {
                return collectPendingFiles(getAppFolder(ctx, folderName()));
            } catch (Exception e) {
                Crashlytics.getInstance().recordException(TAG, e);
                return new ArrayList<>();
            }
        }

        @Override
        protected void onPostExecute(List<File> pending) {
            Log.d(TAG, getClass().getSimpleName() + ": " + pending.size() + " file(s) waiting in " + folderName());
        }
    }

    /**
     * The same for the call recordings that RecordingService leaves in the "recordings" folder.
     * The app only runs it while RecordingService is not recording.
     */
    public static class UploadRecordingsTask extends UploadFilesTask {

        public UploadRecordingsTask(Context context) {
            super(context);
        }

        @Override
        protected String folderName() {
            return FOLDER_RECORDINGS;
        }
    }
}
