/*
 * Supplies the settings entry that opens the Android user manual URI stored in AppData. onRegister
 * shows the entry only for non-guard users who have a manual URI set, and onCreateViewHolder
 * inflates its row. onClick reads the same URI again: a PDF URI is downloaded under a file name
 * taken from its end, after a storage-permission check, and any other URI is handed to the system
 * with a view intent. The static downloadTask field holds the task most recently started by
 * downloadFileFromURL.
 */
package com.galvanix.accesscontrol.modules.settings.options.usermanual;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.galvanix.accesscontrol.R;
import com.galvanix.accesscontrol.config.AppData;
import com.galvanix.accesscontrol.modules.settings.options.Setting;
import com.galvanix.accesscontrol.modules.settings.options.SettingViewHolder;
import com.galvanix.openitemsdk.helpers.DownloadHelper;
import com.galvanix.openitemsdk.helpers.Logger;
import com.galvanix.openitemsdk.helpers.PermissionHelper;
import com.galvanix.openitemsdk.helpers.StringHelper;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class UserManualSetting extends Setting {

    private static final String TAG = "UserManualSetting";
    /**
     * Replaced on every call to downloadFileFromURL and, being static, shared by all instances of
     * this setting.
     */
    static DownloadHelper.PDFDownloadTask downloadTask;

    public UserManualSetting(Fragment fragment) {
        super(fragment);
    }

    /**
     * Starts a PDF download task for the given url and file name.
     *
     * @param url      The url of the file.
     * @param fileName The name of the file.
     */
    static void downloadFileFromURL(Context context, String url, String fileName) {
        // A new task is built on each call, and execute receives the url and the file name as its
        // two arguments, in that order.
        downloadTask = new DownloadHelper.PDFDownloadTask(context);
        downloadTask.execute(url, fileName);
    }


    @Override
    public void onClick(View view) {


        String manualUri = AppData.getInstance().getMobileAppAndroidUserManual(); // mobileAppAndroidUserManual

        // A URI containing ".pdf" anywhere, not only at its end, takes the download path; every
        // other value is opened as a page.
        if (manualUri.contains(".pdf")){

            String[] pathURLSplit;

            // the file name is the part after the last "=" if there is one, otherwise after the last "/"
            if (manualUri.contains("=")) {
                pathURLSplit = manualUri.split("=");
            } else {
                pathURLSplit = manualUri.split("/");
            }

            // select the file
            String fileName = pathURLSplit[pathURLSplit.length - 1];
            // decode URL - + symbol --> replace with a space as is appropriate
            try {
                // URLDecoder turns "+" into a space and %XX sequences into characters; if decoding
                // fails, fileName keeps its undecoded value.
                fileName = URLDecoder.decode(fileName, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                Log.e(TAG, "Could not decode file URL.", e);
            }
            // Also turns into a space any plus sign produced by decoding "%2B", or one left in
            // place when decoding failed.
            fileName = fileName.replace("+"," ");

            // check the permission before downloading
            if(PermissionHelper.isPermissionGrantedAndRequest(getContext(), getFragment(), Manifest.permission.WRITE_EXTERNAL_STORAGE )) {
                downloadFileFromURL(getContext(), manualUri, fileName);
            }

        } else {

            // launch the page with a View Intent
            Uri manualPage = Uri.parse(manualUri);
            Intent webpage = new Intent(Intent.ACTION_VIEW);
            webpage.setData(manualPage);
            getFragment().startActivity(webpage);
        }

    }

    @Override
    public boolean onRegister(AppData appData) {

        String manualUri = AppData.getInstance().getMobileAppAndroidUserManual(); // mobileAppAndroidUserManual
        // Both checks read the singleton rather than the appData argument; the entry is hidden for
        // guards and whenever the manual URI is null or empty.
        return !AppData.getInstance().isGuard() && !StringHelper.isNullOrEmpty(manualUri);
    }

    @Override
    public SettingViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // If inflation fails, the error is logged and the method falls through to return null, so
        // the caller gets no holder.
        try {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            @SuppressLint("InflateParams") View view = inflater.inflate(R.layout.setting_user_manual, parent, false);
            return new UserManualViewHolder(view);
        } catch (Exception e) {
            Logger.e("RegistrationSetting", "error in onCreateViewHolder", e);
        }

        return null;
    }

    @Override
    public String getTitle() {
        return "User Manual";
    }
}
