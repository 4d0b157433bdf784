/*
 * Builds and launches a support email off the UI thread. The constructor reads the body template
 * and prepares a spinner dialog; doInBackground fills the template, appends the app version and,
 * when logs are requested, dumps logcat into a file; onPostExecute then assembles the recipients
 * and hands the mail to an app chooser. The Activity is held weakly, so each step that needs it
 * first checks that it is still there. The file path and name given to the constructor are used
 * both by the background write and by the FileProvider URI built afterwards, so both point at the
 * same file.
 */
package com.galvanix.accesscontrol.modules.registration.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.LabeledIntent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.galvanix.accesscontrol.R;
import com.galvanix.accesscontrol.modules.registration.models.SupportViewModel;
import com.galvanix.openitemsdk.helpers.StringHelper;
import com.galvanix.openitemsdk.utils.Crashlytics;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class EmailTask extends AsyncTask<String, Void, String[]> {

    private static final String TAG = "AttachmentTask";
    private ProgressDialog dialog;
    private WeakReference<Activity> mCtx;
    private String mFilePath;
    private String mFileName;
    private String mSubject;
    private String mTemplate;
    private Boolean mIncludeLog;
    /**
     * The caller's list itself, not a copy; onPostExecute appends the support addresses to it.
     */
    private ArrayList<String> mEmailAddresses;

    public EmailTask(Activity ctx, String filePath, String fileName,
                     String subject, Boolean includeLog,
                     ArrayList<String> emailAddress){
        mEmailAddresses = new ArrayList<>();
        mCtx = new WeakReference<>(ctx);
        mSubject = subject;
        mFilePath = filePath;
        mFileName = fileName;
        mIncludeLog = includeLog;
        mEmailAddresses = emailAddress;
        for (String a : mEmailAddresses){
            Log.d(TAG, a);
        }
        // The template and dialog are only created when an Activity is given; without a template,
        // the body gets no formatted system info.
        if(ctx != null){
            mTemplate = ctx.getResources().getString(R.string.email_support_template);
            dialog = new ProgressDialog(ctx);
            dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            dialog.setMessage("Processing Support Ticket");
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        dialog.show();
    }

    /**
     * Expects four params when a template is present: the first three fill the template through
     * SupportHelper.getFormattedBody, and the fourth is appended on its own line. The single
     * returned string becomes the email text.
     */
    @Override
    protected String[] doInBackground(String... params) {
        String results = "";
        File log = new File(mFilePath,mFileName);

        // Update the Email Body with the  System Info
        if(!StringHelper.isNullOrEmpty(mTemplate)) {
            results = SupportHelper.getFormattedBody(mTemplate, params[0], params[1], params[2]) + "\n" + params[3];
        }

        // A failed version lookup is only recorded, and the body is still sent without the version
        // line.
        if(mCtx != null && mCtx.get() != null){
            try {
                results += "\n\nVersion: " + mCtx.get().getPackageManager().getPackageInfo(mCtx.get().getPackageName(), 0).versionName;
            } catch (Exception ex){
                Crashlytics.getInstance().recordException(ex);
            }
        }

        // Write the Log File
        if(mIncludeLog) {
            try {
                // logcat -d prints the current log buffer and exits, so the read loop ends at the
                // end of the buffer instead of waiting for new lines.
                Process process = Runtime.getRuntime().exec("logcat -d");
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream()));

                // Overwrites any log file left by an earlier ticket; a failure partway through
                // keeps whatever was already written and is only recorded.
                FileWriter out = new FileWriter(log);
                String line;
                while ((line = bufferedReader.readLine()) != null) {
                    out.write(line + "\n");
                }

                out.flush();
                out.close();
                bufferedReader.close();
            } catch (Exception ex) {
                Crashlytics.getInstance().recordException(ex);
            }
        }
        return new String[]{results};
    }

    @Override
    protected void onPostExecute(String... results){
        super.onPostExecute(results);

        if(mCtx != null && mCtx.get() != null){
            Activity ctx = mCtx.get();
            ArrayList<Uri> uris = new ArrayList<Uri>();
            String email  = ctx.getResources().getString(R.string.support_email);
            String emailBcc = ctx.getResources().getString(R.string.support_email_bcc);

            // A ';'-separated support address such as "a@x;b@x" adds two recipients after the
            // caller's extra addresses.
            if(email.contains(";")) {
                // Multiple Email Addresses
                for (String mail : email.split(";")) {
                    mEmailAddresses.add(mail);
                }
            } else {
                mEmailAddresses.add(email);
            }

            String[] to = new String[mEmailAddresses.size()];
            for(int i=0; i<to.length; i++){
                to[i] = mEmailAddresses.get(i);
            }

            String[] cc = new String[]{};

            // Check if CC has any emails
            if(!StringHelper.isNullOrEmpty(emailBcc)){
                if(emailBcc.contains(";")) {
                    // Multiple Cc Email Addresses
                    cc = emailBcc.split(";");
                } else {
                    // Single Cc Email.
                    cc = new String[1];
                    cc[0] = emailBcc;
                }
            }

            // Get Log File URI
            if(mIncludeLog) {
                File file = new File(mFilePath, mFileName);
                Uri uri = FileProvider.getUriForFile(ctx, ctx.getApplicationContext().getPackageName() + ".fileprovider", file);
                uris.add(uri);
            }

            // This SENDTO mailto intent is only used to find email-capable apps; it is never
            // started itself.
            final Intent emailIntent = new Intent(android.content.Intent.ACTION_SENDTO, Uri.fromParts("mailto", email, null));
            emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, mSubject);
            emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL,to);
            emailIntent.putExtra(android.content.Intent.EXTRA_CC, cc);
            emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            emailIntent.putExtra(Intent.EXTRA_TEXT, results[0]);

            // Query applications in device capable of activating email intent.
            PackageManager pm = ctx.getPackageManager();
            List<ResolveInfo> resInfo = pm.queryIntentActivities(emailIntent, 0);
            List<LabeledIntent> intentList = new ArrayList<LabeledIntent>();
            for (ResolveInfo resolveInfo : resInfo) {
                // For each result, create a matching intent.
                Intent intent = new Intent(android.content.Intent.ACTION_SEND_MULTIPLE);
                intent.setComponent(new ComponentName(resolveInfo.activityInfo.packageName, resolveInfo.activityInfo.name));
                intent.putExtra(android.content.Intent.EXTRA_EMAIL,to);
                intent.putExtra(android.content.Intent.EXTRA_CC, cc);
                intent.putExtra(android.content.Intent.EXTRA_SUBJECT, mSubject);
                intent.putExtra(android.content.Intent.EXTRA_TEXT, results[0]);
                intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM,uris);
                intentList.add(new LabeledIntent(intent,
                        resolveInfo.activityInfo.packageName,
                        resolveInfo.loadLabel(pm),
                        resolveInfo.icon));
            }

            // The last labeled intent becomes the chooser's target and the rest are offered as
            // initial intents; with three apps, the third is wrapped and the first two are listed
            // beside it.
            if(intentList.size() > 0){
                Intent mainIntent = Intent.createChooser(intentList.remove(intentList.size() - 1), "Send email with attachments...");
                mainIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentList.toArray(new LabeledIntent[intentList.size()]));
                // The result comes back to the Activity under
                // SupportViewModel.REQUEST_CODE_SUPPORT_EMAIL.
                ctx.startActivityForResult(mainIntent,SupportViewModel.REQUEST_CODE_SUPPORT_EMAIL);
            } else {
                Toast.makeText(ctx, "No Email App Present.", Toast.LENGTH_SHORT).show();
            }
        }

        // A destroyed Activity has already taken the dialog's window with it, so dismissing it
        // then would throw.
        if(mCtx != null && mCtx.get() != null && !mCtx.get().isDestroyed()){
            dialog.dismiss();
        }
    }

}
