/*
 * Shows one configured web page in a WebView and reports its loading through a progress bar.
 * onCreateView configures the WebView and installs a client that shows the spinner for each
 * navigation it lets through and hides it when a page finishes. It then loads the link, or hides
 * the spinner when no link is set. onBackPressed lets the host walk the WebView's history before
 * the host handles back itself.
 */
package com.galvanix.accesscontrol.modules.information;

import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.galvanix.accesscontrol.R;
import com.galvanix.accesscontrol.config.AppData;
import com.galvanix.accesscontrol.controls.web.OpenItemWebViewClient;
import com.galvanix.accesscontrol.utils.OnBackPressedHandler;
import com.galvanix.openitemsdk.config.OpenItemData;
import com.galvanix.openitemsdk.helpers.APIHelper;
import com.galvanix.openitemsdk.helpers.StringHelper;
import com.galvanix.openitemsdk.utils.Crashlytics;

/**
 * The Information tab: the estate's information page (MobileAppInformationLink) in a WebView,
 * with the default parameters and the member's number appended, as the additional-information
 * tab does. Links the WebView cannot show go to OpenItemWebViewClient; back steps back through
 * the pages.
 */
public class InformationFragment extends Fragment implements OnBackPressedHandler {

    private static final String TAG = "InformationFragment";

    private WebView webview;
    private ProgressBar loading;

    public InformationFragment() { }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.information, container, false);

        loading = view.findViewById(R.id.progress_loading);
        webview = view.findViewById(R.id.webview);

        // Scale 1 together with overview mode and a wide viewport lays the page out at its own
        // width and then zooms out until it fits the screen.
        webview.setInitialScale(1);
        WebSettings settings = webview.getSettings();
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
        settings.setJavaScriptEnabled(true);
        // setMixedContentMode exists only from Lollipop on; with NEVER_ALLOW a secure page does
        // not load plain-HTTP resources.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        webview.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);

        webview.setWebViewClient(new OpenItemWebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // tel:, mailto:, downloads and the like are handed on by the base client.
                if (super.shouldOverrideUrlLoading(view, url))
                    return true;
                // The spinner is shown only for navigations the WebView loads itself, and
                // onPageFinished below hides it again.
                loading.setVisibility(View.VISIBLE);
                return false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                loading.setVisibility(View.GONE);
            }
        });

        String link = AppData.getInstance().getMobileAppInformationLink();
        if (!StringHelper.isNullOrEmpty(link)) {
            // Joined with "&": appendDefaultParameters leaves a query string on the link.
            String urlString = APIHelper.appendDefaultParameters(link) + "&ContactNumber=" + OpenItemData.getInstance().getMemberNumber();
            // The spinner stays up until onPageFinished reports the first page.
            loading.setVisibility(View.VISIBLE);
            webview.loadUrl(urlString);
        } else {
            // Without a link no page loads, so no onPageFinished call would ever hide the spinner.
            loading.setVisibility(View.GONE);
        }

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The custom key is set again on each resume, so a crash report names the tab that was
        // shown last.
        Crashlytics.getInstance().log(Log.INFO, TAG, "Setting screen name: " + TAG);
        Crashlytics.getInstance().setCustomKey("CurrentSelectedTab", TAG);
    }

    @Override
    public boolean onBackPressed() {
        // webview is null until onCreateView has run. Returning true tells the host the press was
        // used for page history; false lets the host handle back itself.
        if (webview != null && webview.canGoBack()) {
            webview.goBack();
            return true;
        }
        return false;
    }
}
