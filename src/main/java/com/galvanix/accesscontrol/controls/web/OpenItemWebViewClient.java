package com.galvanix.accesscontrol.controls.web;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.net.Uri;
import android.webkit.URLUtil;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.FragmentActivity;

import com.galvanix.openitemsdk.helpers.DownloadHelper;
import com.galvanix.openitemsdk.helpers.Logger;

import java.util.Locale;

/**
 * WebViewClient for the app's own web pages. Links a WebView cannot show go elsewhere: tel:,
 * mailto:, sms:, geo: and market: links open in the app that handles them, and files
 * DownloadHelper can fetch (such as PDFs) are downloaded. Every other link loads in the WebView.
 * Subclasses may override shouldOverrideUrlLoading and onPageFinished.
 */
public class OpenItemWebViewClient extends WebViewClient {

    private static final String TAG = "OpenItemWebViewClient";

    private static final String[] EXTERNAL_SCHEMES = {"tel:", "mailto:", "sms:", "smsto:", "geo:", "market:"};

    public OpenItemWebViewClient() {
    }

    /**
     * Newer WebViews call the WebResourceRequest form, which hands the URL to this one.
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (url == null) {
            return false;
        }

        Context context = view.getContext();

        try {
            if (isExternalLink(url)) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                if (findActivity(context) == null) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                context.startActivity(intent);
                return true;
            }

            if (DownloadHelper.isDownloadSupported(url)) {
                // Without an activity to ask for permission, or without permission, nothing is
                // fetched, but the link is still consumed.
                FragmentActivity activity = findActivity(context);
                if (activity != null && DownloadHelper.checkDownloadPermission(context, activity)) {
                    DownloadHelper.downloadFileFromURL(context, url, URLUtil.guessFileName(url, null, null));
                }
                return true;
            }
        } catch (ActivityNotFoundException e) {
            // No app for this kind of link: stay on the page.
            Logger.e(TAG, "No app handles " + url, e, false);
            return true;
        } catch (Exception e) {
            Logger.e(TAG, "shouldOverrideUrlLoading", e, true);
        }

        return false;
    }

    protected static boolean isExternalLink(String url) {
        String lower = url.toLowerCase(Locale.US);
        for (String scheme : EXTERNAL_SCHEMES) {
            if (lower.startsWith(scheme)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The activity behind a WebView's context, which may be wrapped (e.g. by a theme).
     */
    protected static FragmentActivity findActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return context instanceof FragmentActivity ? (FragmentActivity) context : null;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
