/*
 * Provides a settings row that shows free external storage space and, when tapped, offers to
 * delete the files in the public camera and downloads folders. StorageViewHolder.bind makes the
 * Setting its click handler and fills in the space text. onClick asks for confirmation in an
 * ActionDialog; confirming starts ClearStorageTask, which deletes files on a background thread and
 * reports per-directory progress into a ProgressDialog it closes when done. The static helpers
 * check the mount state, compute free bytes with StatFs and format them as bytes, KB or MB.
 */
package com.galvanix.accesscontrol.modules.settings.options.storage;

import android.os.AsyncTask;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.galvanix.accesscontrol.R;
import com.galvanix.accesscontrol.config.AppData;
import com.galvanix.accesscontrol.lib.ui.dialog.ActionDialog;
import com.galvanix.accesscontrol.lib.ui.dialog.ActionDialogButton;
import com.galvanix.accesscontrol.lib.ui.dialog.ProgressDialog;
import com.galvanix.accesscontrol.modules.settings.options.Setting;
import com.galvanix.accesscontrol.modules.settings.options.SettingViewHolder;
import com.galvanix.accesscontrol.modules.settings.options.storage.directories.DownloadsDirectory;
import com.galvanix.accesscontrol.modules.settings.options.storage.directories.IDirectory;
import com.galvanix.accesscontrol.modules.settings.options.storage.directories.PhotosDirectory;
import com.galvanix.openitemsdk.helpers.ExceptionHelper;
import com.galvanix.openitemsdk.utils.Crashlytics;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class StorageSetting extends Setting
{
    public static final String TAG = "StorageSetting";
    List<IDirectory> directories = new ArrayList<>();

    public StorageSetting(Fragment fragment)
    {
        super(fragment);

        directories.add(new DownloadsDirectory());
        directories.add(new PhotosDirectory());
    }

    @Override
    public SettingViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.setting_storage, parent, false);
        return new StorageViewHolder(v);
    }

    @Override
    public void onClick(View view)
    {
        // Nothing happens when getContext returns null, since the dialog and its strings need a
        // context.
        if (getContext() != null)
        {
            // Two absolute paths: the Camera folder under the public DCIM directory and the public
            // Downloads directory itself; the empty-string prefix turns the File into its path
            // string.
            final String[] directories = new String[]{
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + "/Camera",
                "" + Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
            };

            final String folders = "Camera & Downloads";

            ActionDialog dialog = new ActionDialog.Builder((FragmentActivity) getActivity())
                    .setTitle(getContext().getString(R.string.storage))
                    .setMessage(String.format("%s \n Directories: %s", getContext().getString(R.string.storage_alert), folders))
                    .setPrimaryAction(new ActionDialogButton(getContext().getString(R.string.ok), (fragment, button) -> {
                        // The task's constructor shows its progress dialog at once, before the
                        // confirmation dialog is dismissed on the next line.
                        new ClearStorageTask((FragmentActivity) getActivity()).execute(directories);
                        fragment.dismiss();
                    }))
                    .setSecondaryAction(new ActionDialogButton(getContext().getString(R.string.cancel), (fragment, button) -> {
                        fragment.dismiss();
                    }))
                    .setAllowDimissOnOutsideClick(true)
                    .create();
            dialog.show();
        }
    }

    @Override
    public boolean onRegister(AppData data)
    {
        // The row is registered only when the AppData singleton reports guard.
        return AppData.getInstance().isGuard();
    }

    /**Utilities**/
    public static boolean externalMemoryAvailable()
    {
        try
        {
            // Any exception while reading the state counts as not mounted; only MEDIA_MOUNTED,
            // compared without regard to case, counts as available.
            return Environment.MEDIA_MOUNTED.equalsIgnoreCase(Environment.getExternalStorageState());
        }
        catch (Exception ex)
        {
            return false;
        }
    }

    public static String getAvailableExternalMemorySize()
    {
        if (externalMemoryAvailable())
        {
            File path = Environment.getExternalStorageDirectory();
            // Free bytes are available blocks times block size in long arithmetic; for example
            // 1,000,000 blocks of 4096 bytes give 4,096,000,000 bytes, shown as 3,906MB.
            StatFs stat = new StatFs(path.getPath());
            long blockSize = stat.getBlockSizeLong();
            long availableBlocks = stat.getAvailableBlocksLong();
            return String.format("Available Space: %s", formatSize(availableBlocks * blockSize));
        }
        else
        {
            return "External Storage Error";
        }
    }

    /**
     * Divides by 1024 at most twice, so the unit never goes past MB and each step truncates:
     * 4,096,000,000 becomes 4,000,000 KB and then 3,906 MB, while 500 stays 500 with no suffix.
     */
    public static String formatSize(long size)
    {
        String suffix = null;
        if (size >= 1024)
        {
            suffix = "KB";
            size /= 1024;
            if (size >= 1024)
            {
                suffix = "MB";
                size /= 1024;
            }
        }

        StringBuilder resultBuffer = new StringBuilder(Long.toString(size));

        // group digits in thousands
        int commaOffset = resultBuffer.length() - 3;
        // Commas are inserted from the right so earlier offsets stay valid: 1234567 gets a comma
        // at offset 4, then at offset 1, giving 1,234,567.
        while (commaOffset > 0)
        {
            resultBuffer.insert(commaOffset, ',');
            commaOffset -= 3;
        }

        if (suffix != null) resultBuffer.append(suffix);
        return resultBuffer.toString();
    }

    @Override
    public String getTitle()
    {
        return TAG;
    }

    public class StorageViewHolder extends SettingViewHolder
    {
        View v;
        private TextView tv_settings_desc;
        private TextView tv_internal_storage;

        public StorageViewHolder(View v)
        {
            super(v);
            this.v = v;
            tv_settings_desc = v.findViewById(R.id.tv_settings_desc);
            tv_internal_storage = v.findViewById(R.id.tv_internal_storage);
        }

        /**
         * A null setting leaves the row untouched; otherwise the Setting becomes the row's click
         * handler and the free-space text is recomputed on each bind, with any exception passed to
         * ExceptionHelper with the row's context.
         */
        @Override
        public void bind(Setting setting)
        {
            if (setting != null)
            {
                try
                {
                    this.v.setOnClickListener(setting);
                    tv_internal_storage.setText(getAvailableExternalMemorySize());
                }
                catch (Exception e)
                {
                    if (this.v != null)
                    {
                        ExceptionHelper.handleException(this.v.getContext(), e);
                    }
                }
            }
        }
    }

    /**
     * Static, so the task keeps no reference to the StorageSetting; its only state is the dialog
     * it opens in the constructor and closes in onPostExecute.
     */
    private static class ClearStorageTask extends AsyncTask<String, Object, Void>
    {
        private ProgressDialog mDialog;

        public ClearStorageTask(FragmentActivity activity)
        {
            mDialog = new ProgressDialog(activity);
            mDialog.setTitle("Clearing Storage");
            mDialog.show();
        }

        @Override
        protected Void doInBackground(String... directories)
        {
            // An empty array deletes nothing, and onPostExecute still dismisses the dialog.
            if (directories.length != 0)
            {
                try
                {
                    for (String directory : directories)
                    {
                        // Reset for each directory, so progress is reported per directory: a
                        // folder of three files gives 1/3, 2/3 and 3/3.
                        int position = 0;
                        File f = new File(directory);
                        Log.d(TAG, "Is Directory: " + f.isDirectory() + " Path: " + f.getAbsolutePath());
                        // A directory that cannot be listed is skipped, and the next one is
                        // still cleared.
                        File[] files = f.listFiles();
                        // Only direct children are deleted, and position advances for every file
                        // tried, whatever delete returns.
                        if (f.isDirectory() && files != null)
                        {
                            int length = files.length;
                            for (File file : files)
                            {
                                try
                                {
                                    file.delete();
                                    // Exactly three values are sent, in the order that
                                    // onProgressUpdate casts them: directory, files done, count.
                                    publishProgress(directory, position + 1, length);
                                }
                                catch (Exception e)
                                {
                                    // A failure on one file is recorded and the loop moves on to
                                    // the next file.
                                    Crashlytics.getInstance().recordException(e);
                                }
                                position++;
                            }
                        }
                    }
                }
                catch (Exception e)
                {
                    // An exception outside the per-file block ends the work for all remaining
                    // directories.
                    Crashlytics.getInstance().recordException(e);
                }
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Object... values)
        {
            // Any other number of values is ignored; the two counts arrive boxed as Integer and
            // unbox through the int casts.
            if (values.length == 3)
            {
                String file = (String) values[0];
                int current = (int) values[1];
                int max = (int) values[2];
                mDialog.setMessage(String.format("Directory %s: %d/%d Files Deleted.", file, current, max));
            }
        }

        @Override
        protected void onPostExecute(Void aVoid)
        {
            super.onPostExecute(aVoid);
            // Runs on the main thread once doInBackground returns, whether it finished every
            // directory or stopped in the outer catch.
            if (mDialog != null)
            {
                mDialog.dismiss();
            }
        }
    }
}
