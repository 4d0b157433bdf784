/*
 * Shows the additional-information web page for the current member in a WebView and sends the
 * page's links to the right handlers. Phone links open a voice or system dialer, mailto links open
 * an email app, downloadable files are saved through DownloadHelper, and other links load in place
 * with a spinner. When the page asks for a file, the fragment opens a chooser that can include a
 * camera capture. The pending WebView callback is kept in mUMA or mUM until onActivityResult
 * answers it and clears it. mCM holds the photo path so that a capture returning no data can still
 * be reported.
 */
package com.galvanix.accesscontrol.modules.details;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.galvanix.accesscontrol.AccessControlApplication;
import com.galvanix.accesscontrol.R;
import com.galvanix.accesscontrol.config.AppData;
import com.galvanix.accesscontrol.controls.web.OpenItemWebViewClient;
import com.galvanix.openitemsdk.config.OpenItemData;
import com.galvanix.openitemsdk.helpers.APIHelper;
import com.galvanix.openitemsdk.helpers.DownloadHelper;
import com.galvanix.openitemsdk.helpers.Logger;
import com.galvanix.openitemsdk.utils.Crashlytics;
import com.galvanix.openitemsdk.workitemlist.VoiceClearanceActivity;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class AdditionalInformationFragment extends Fragment {

    private static final String TAG = "AdditionalInformationFragment";
    private View _view;
    private ProgressBar loading;
    private WebView webview;
    /**
     * A pending single-Uri callback from the older chooser path. It is answered and cleared in
     * onActivityResult.
     */
    private ValueCallback<Uri> mUM;
    /**
     * A pending multi-Uri callback from onShowFileChooser. At most one is held at a time, and a
     * newer request ends the older one.
     */
    private ValueCallback<Uri[]> mUMA;
    /**
     * The request code used by every chooser launch; onActivityResult only delivers a file when it
     * sees this code.
     */
    private final static int FCR = 1;
    /**
     * Camera photo location as a "file:" URI string. It is read when the result carries no data.
     */
    private String mCM;
    private Context context;

    public AdditionalInformationFragment() { }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Without a container this falls back to the base Fragment view; if that is null, the
        // check below skips all WebView setup and null is returned.
        if (container == null) {
            _view = super.onCreateView(inflater, container, savedInstanceState);
        }else{
            _view = inflater.inflate(R.layout.information, container, false);
        }


        AccessControlApplication parent = (AccessControlApplication)getActivity().getApplication();
        context = getContext();

        if (_view != null){
            loading = _view.findViewById(R.id.progress_loading);
            webview = _view.findViewById(R.id.webview);

            // The smallest initial scale, together with overview mode and a wide viewport, opens
            // the page fitted to the screen width.
            webview.setInitialScale(1);

            WebSettings settings = webview.getSettings();
            settings.setCacheMode(WebSettings.LOAD_DEFAULT);
            settings.setLoadWithOverviewMode(true);
            settings.setUseWideViewPort(true);
            settings.setJavaScriptEnabled(true);
            settings.setAllowFileAccess(true);
            webview.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);

            // The member number is added to the configured link as a ContactNumber parameter after
            // the default parameters.
            String urlString = APIHelper.appendDefaultParameters(AppData.getInstance().getMobileAppAdditionalInformationLink()) + "&ContactNumber=" + OpenItemData.getInstance().getMemberNumber();

            // Lollipop and later block mixed HTTP content and use a hardware layer, KitKat uses a
            // hardware layer, and older versions use a software layer.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
                webview.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                webview.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                webview.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            }

            webview.loadUrl(urlString);
            // The spinner is hidden as soon as the first load starts. It is shown again only for
            // links followed inside the page and hidden in onPageFinished.
            loading.setVisibility(View.GONE);

            webview.setWebChromeClient(new WebChromeClient() {

                // Camera capture or any file, offered through a chooser
                public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]>
                        filePathCallback, FileChooserParams fileChooserParams)
                {
                    // Any earlier request still waiting is answered with null, which ends it as
                    // cancelled before the new callback takes its place.
                    if (mUMA != null) {
                        mUMA.onReceiveValue(null);
                    }

                    mUMA = filePathCallback;

                    Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // The camera option is only prepared when some app can handle image capture.
                    if (takePictureIntent.resolveActivity(getActivity().getPackageManager()) != null) {

                        File photoFile = null;

                        try {
                            // If the file cannot be created, photoFile stays null and the camera
                            // option is dropped further down, so only the file picker is shown.
                            photoFile = createImageFile();
                            takePictureIntent.putExtra("PhotoPath", mCM);
                        } catch (IOException ex) {
                            // Error occurred while creating the File
                        }

                        // Continue only if the File was successfully created
                        if (photoFile != null) {
                            // The "file:" prefix lets Uri.parse in onActivityResult produce a file
                            // URI for the page. The camera app gets a content URI from the
                            // FileProvider, with the right to write the photo to it.
                            mCM = "file:" + photoFile.getAbsolutePath();
                            // The authority is the package name plus ".fileprovider".
                            // getUriForFile throws IllegalArgumentException when no provider with
                            // that authority covers the file.
                            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                                    FileProvider.getUriForFile(getContext(), getContext().getPackageName() + ".fileprovider", photoFile));
                            takePictureIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        } else {
                            takePictureIntent = null;
                        }
                    }

                    // The picker for any file type is the chooser's main intent, and the camera
                    // intent, if kept, is added as an extra initial choice beside it.
                    Intent contentSelectionIntent = new Intent(Intent.ACTION_GET_CONTENT);
                    contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE);
                    contentSelectionIntent.setType("*/*");
                    Intent[] intentArray;
                    if (takePictureIntent != null) {
                        intentArray = new Intent[]{takePictureIntent};
                    } else {
                        intentArray = new Intent[0];
                    }

                    Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
                    chooserIntent.putExtra(Intent.EXTRA_INTENT, contentSelectionIntent);
                    chooserIntent.putExtra(Intent.EXTRA_TITLE, "Image Chooser");
                    chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentArray);

                    // The chosen file or photo comes back in onActivityResult under request code
                    // FCR.
                    startActivityForResult(chooserIntent, FCR);

                    // Returning true tells the WebView that this code will call the callback
                    // itself.
                    return true;
                }

                // Legacy file chooser callbacks
                public void openFileChooser(ValueCallback<Uri> uploadMsg) {
                    mUM = uploadMsg;
                    Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                    i.addCategory(Intent.CATEGORY_OPENABLE);
                    i.setType("*/*");
                    startActivityForResult(Intent.createChooser(i, getString(R.string.file_chooser)), FCR);
                }

                public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture)
                {
                    mUM = uploadMsg;
                    Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                    i.addCategory(Intent.CATEGORY_OPENABLE);
                    i.setType("*/*");
                    startActivityForResult(Intent.createChooser(i, getString(R.string.file_chooser)), FCR);

                }

                public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType)
                {
                    mUM = uploadMsg;
                    Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                    intent.addCategory(Intent.CATEGORY_OPENABLE);
                    intent.setType("*/*");
                    startActivityForResult(Intent.createChooser(intent, getString(R.string.file_browser)), FCR);
                }

            });


            webview.setWebViewClient(new OpenItemWebViewClient() {

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url)
                {
                    // URLs ending in "#upload" are blocked from loading, and nothing else is done
                    // with them.
                    if (url.endsWith("#upload"))
                        return true;

                    Logger.d(TAG, "Processing webview url click: " + url);

                    try {
                        // Guards, and other users with SIP enabled, go to VoiceClearanceActivity
                        // with the tel URI; everyone else gets the system dialer through
                        // ACTION_VIEW.
                        if (url.startsWith("tel:")) {

                            if (AppData.getInstance().isGuard()) {

                                final Intent intent = new Intent(getContext(), VoiceClearanceActivity.class);
                                intent.setAction(VoiceClearanceActivity.ACTION_CALL);
                                intent.setData(Uri.parse(url));
                                startActivity(intent);

                            } else {

                                if (AppData.getInstance().isSIPEnabled()) {

                                    final Intent intent = new Intent(getContext(), VoiceClearanceActivity.class);
                                    intent.setAction(VoiceClearanceActivity.ACTION_CALL);
                                    intent.setData(Uri.parse(url));
                                    startActivity(intent);

                                } else {

                                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                    startActivity(intent);
                                }

                            }

                            return true;

                        } else if (url.startsWith("mailto:")) {

                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            startActivity(intent);
                            return true;

                        }else if (DownloadHelper.isDownloadSupported(url)){
                            // The download starts only after the permission check passes, with a
                            // file name guessed from the URL. True is returned either way, so the
                            // WebView never navigates to the file.
                            if (DownloadHelper.checkDownloadPermission(getContext(), getActivity())) {
                                Log.d("AdditionalInformation", URLUtil.guessFileName(url, null, null));
                                DownloadHelper.downloadFileFromURL(getContext(), url, URLUtil.guessFileName(url, null, null));
                            }

                            return true;
                        } else {
                            // Any other link shows the spinner and falls through to return false,
                            // so the WebView loads it in place.
                            loading.setVisibility(View.VISIBLE);
                        }
                    } catch (Exception e) {
                        // A failure such as no app handling the intent is only logged. Execution
                        // then reaches return false, so the WebView tries to load that URL itself.
                        Logger.e(TAG, "shouldOverrideUrlLoading", e, true);
                    }

                    return false;
                }

                @Override
                public void onPageFinished(WebView view, String url)
                {
                    loading.setVisibility(View.GONE);
                }


            });
        }

        return _view;
    }

    public class Callback extends WebViewClient {

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        }
    }


    @Override
    public void onResume() {
        super.onResume();

        // Each resume records this tab's name so crash reports show which screen was open.
        Crashlytics.getInstance().log(Log.INFO, TAG, "Setting screen name: " + TAG);
        Crashlytics.getInstance().setCustomKey("CurrentSelectedTab", TAG);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Lollipop and later answer the multi-Uri callback, while older versions answer the
        // single-Uri one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            // Results stay null on cancel or on another request code. Null is still delivered
            // below, which ends a pending mUMA as cancelled.
            Uri[] results = null;
            //Check if response is positive
            if (resultCode == Activity.RESULT_OK) {
                if (requestCode == FCR) {
                    if (null == mUMA) {
                        return;
                    }
                    // A camera capture written to EXTRA_OUTPUT may return no intent, or one with
                    // no data, so the saved photo path is used.
                    if (intent == null || intent.getDataString() == null) {
                        //Capture Photo if no image available
                        if (mCM != null) {
                            results = new Uri[]{Uri.parse(mCM)};
                        }
                    } else {
                        String dataString = intent.getDataString();
                        if (dataString != null) {
                            results = new Uri[]{Uri.parse(dataString)};
                        }
                    }
                }
            }
            if (mUMA != null) {
                mUMA.onReceiveValue(results);
                mUMA = null;
            }
        } else {
            if (requestCode == FCR) {
                if (null == mUM) return;
                // The reply is null when there is no intent or the result was not OK; otherwise it
                // is the intent's data URI.
                Uri result = intent == null || resultCode != Activity.RESULT_OK ? null : intent.getData();
                if (mUM != null) {
                    mUM.onReceiveValue(result);
                    mUM = null;
                }
            }
        }
    }

    private File createImageFile() throws IOException {
        // The name is "img_" plus a timestamp to the second plus "_". createTempFile adds a unique
        // number before ".jpg", so two captures in the same second still get separate files.
        @SuppressLint("SimpleDateFormat") String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "img_" + timeStamp + "_";
        // Photos are written to the shared public Pictures directory, not to app-private storage.
        File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        return File.createTempFile(imageFileName, ".jpg", storageDir);
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
}
