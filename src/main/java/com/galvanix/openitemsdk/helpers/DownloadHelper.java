package com.galvanix.openitemsdk.helpers;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.webkit.MimeTypeMap;
import android.webkit.URLUtil;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.galvanix.openitemsdk.OpenItemSDK;
import com.galvanix.openitemsdk.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

/**
 * File downloads: documents a web page links to (through the system download manager, into the
 * public Downloads folder) and PDF manuals (fetched into the app's "downloads" folder and opened
 * in a PDF viewer).
 */
public class DownloadHelper {
    private static final String TAG = DownloadHelper.class.getSimpleName();

    /** Extensions of the documents a link is downloaded for instead of being opened in place. */
    private static final String[] DOWNLOAD_EXTENSIONS = {
            "pdf", "doc", "docx", "xls", "xlsx", "ppt", "pptx", "csv", "zip", "rtf", "odt", "ods"
    };

    private static final int TIMEOUT_MS = 30000;

    /**
     * True when the link points at a document (by its file extension, ignoring the query).
     */
    public static boolean isDownloadSupported(String url) {
        if (StringHelper.isNullOrEmpty(url)) {
            return false;
        }
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        if (StringHelper.isNullOrEmpty(extension)) {
            String path = Uri.parse(url).getLastPathSegment();
            int dot = path != null ? path.lastIndexOf('.') : -1;
            extension = dot >= 0 ? path.substring(dot + 1) : "";
        }
        extension = extension.toLowerCase(Locale.US);
        for (String supported : DOWNLOAD_EXTENSIONS) {
            if (supported.equals(extension)) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when a download into the public Downloads folder may start. Below Android 10 that needs
     * the storage permission, which is asked for (through the activity) when missing.
     */
    public static boolean checkDownloadPermission(Context context, Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return true;
        }
        return PermissionHelper.isPermissionGrantedAndRequest(context, activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Hands the link to the system download manager, which saves it in the Downloads folder under
     * the file name and shows a notification that opens it when done.
     */
    public static void downloadFileFromURL(Context context, String url, String fileName) {
        if (context == null || StringHelper.isNullOrEmpty(url)) {
            return;
        }
        try {
            String name = StringHelper.isNullOrEmpty(fileName) ? URLUtil.guessFileName(url, null, null) : fileName;
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
            request.setTitle(name);
            String mimeType = mimeTypeOf(name);
            if (mimeType != null) {
                request.setMimeType(mimeType);
            }
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, name);
            DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
            if (manager == null) {
                Toast.makeText(context, R.string.sdk_download_failed, Toast.LENGTH_LONG).show();
                return;
            }
            manager.enqueue(request);
            Toast.makeText(context, context.getString(R.string.sdk_downloading, name), Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            Logger.e(TAG, "downloadFileFromURL", e, true);
            Toast.makeText(context, R.string.sdk_download_failed, Toast.LENGTH_LONG).show();
        }
    }

    private static String mimeTypeOf(String fileName) {
        int dot = fileName.lastIndexOf('.');
        if (dot < 0) {
            return null;
        }
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileName.substring(dot + 1).toLowerCase(Locale.US));
    }

    /**
     * execute(url, fileName): fetches the PDF into the app's "downloads" folder (emptied at the
     * next start) and opens it in a PDF viewer through the app's FileProvider. The user is told
     * when the download fails or no viewer is installed.
     */
    public static class PDFDownloadTask extends AsyncTask<String, Void, File> {
        private final Context context;
        private Exception error;

        public PDFDownloadTask(Context context) {
            this.context = context != null && context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }

        @Override
        protected void onPreExecute() {
            if (context == null) {
                cancel(false);
                return;
            }
            Toast.makeText(context, R.string.sdk_downloading_manual, Toast.LENGTH_SHORT).show();
        }

        @Override
        protected File doInBackground(String... arguments) {
            if (context == null) {
                return null;
            }
            if (arguments == null || arguments.length == 0 || StringHelper.isNullOrEmpty(arguments[0])) {
                error = new IllegalArgumentException("No URL to download.");
                return null;
            }
            String url = arguments[0];
            String fileName = arguments.length > 1 && !StringHelper.isNullOrEmpty(arguments[1])
                    ? arguments[1] : URLUtil.guessFileName(url, null, "application/pdf");
            // Only the name part is used, so a name cannot point outside the folder.
            fileName = new File(fileName).getName();
            File folder = OpenItemSDK.getAppFolder(context, OpenItemSDK.FOLDER_DOWNLOADS);
            File target = new File(folder, fileName);
            File partial = new File(folder, fileName + ".part");
            HttpURLConnection connection = null;
            try {
                connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setConnectTimeout(TIMEOUT_MS);
                connection.setReadTimeout(TIMEOUT_MS);
                connection.setInstanceFollowRedirects(true);
                int status = connection.getResponseCode();
                if (status < 200 || status >= 300) {
                    throw new IOException("HTTP " + status + " for " + url);
                }
                InputStream input = connection.getInputStream();
                OutputStream output = new FileOutputStream(partial);
                try {
                    byte[] buffer = new byte[8192];
                    int count;
                    while ((count = input.read(buffer)) != -1) {
                        if (isCancelled()) {
                            throw new IOException("Cancelled");
                        }
                        output.write(buffer, 0, count);
                    }
                } finally {
                    output.close();
                    input.close();
                }
                if (target.exists() && !target.delete()) {
                    throw new IOException("Could not replace " + target);
                }
                if (!partial.renameTo(target)) {
                    throw new IOException("Could not save " + target);
                }
                return target;
            } catch (Exception e) {
                error = e;
                partial.delete();
                return null;
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }

        @Override
        protected void onPostExecute(File file) {
            if (file == null) {
                Logger.e(TAG, "PDF download failed", error, true);
                Toast.makeText(context, R.string.sdk_download_failed, Toast.LENGTH_LONG).show();
                return;
            }
            try {
                Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(uri, "application/pdf");
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(context, R.string.sdk_no_pdf_viewer, Toast.LENGTH_LONG).show();
            } catch (Exception e) {
                Logger.e(TAG, "Could not open the PDF", e, true);
                Toast.makeText(context, R.string.sdk_download_failed, Toast.LENGTH_LONG).show();
            }
        }
    }
}
