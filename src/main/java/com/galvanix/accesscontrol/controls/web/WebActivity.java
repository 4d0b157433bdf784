/*
 * Reads the target URL from the launching intent, builds the WebView and its client, and keeps the
 * page history across recreation by saving the WebView state and restoring it in onCreate. The
 * client's page callbacks toggle the progress spinner and copy the page title into the action bar,
 * while the up arrow closes the screen with RESULT_OK.
 */
package com.galvanix.accesscontrol.controls.web;

import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.galvanix.accesscontrol.R;
import com.galvanix.accesscontrol.config.AppData;

/**
 * Shows the web page given in the AppData.TARGET_URL extra (e.g. a banner's link), with the
 * action bar titled by the page. Back steps back through the page history, then closes the
 * screen with RESULT_OK. Without a URL the screen closes at once with RESULT_CANCELED.
 */
public class WebActivity extends AppCompatActivity {

    private static final String TAG = "WebActivity";

    private WebView webview;
    private ProgressBar loading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String url = getIntent().getStringExtra(AppData.TARGET_URL);
        // A missing extra and an empty string both cancel. Returning before setContentView leaves
        // webview null, which the later null checks expect.
        if (TextUtils.isEmpty(url)) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }

        setContentView(R.layout.activity_web);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        loading = findViewById(R.id.progress_loading);
        webview = findViewById(R.id.webview);

        WebSettings settings = webview.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
        // The mixed-content setting exists only from Lollipop on; it blocks http resources inside
        // https pages.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }

        // The anonymous subclass keeps the external-link and download handling and adds only the
        // spinner and the title.
        webview.setWebViewClient(new OpenItemWebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                loading.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                loading.setVisibility(View.GONE);
                String title = view.getTitle();
                if (!TextUtils.isEmpty(title)) {
                    setTitle(title);
                }
            }
        });

        // restoreState returns null when the bundle holds no WebView state, so the intent URL is
        // loaded then; otherwise the saved history is restored without reloading.
        if (savedInstanceState == null || webview.restoreState(savedInstanceState) == null) {
            webview.loadUrl(url);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (webview != null) {
            webview.saveState(outState);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow enabled above closes the screen at once, without stepping back through the
        // history.
        if (item.getItemId() == android.R.id.home) {
            setResult(RESULT_OK);
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        if (webview != null && webview.canGoBack()) {
            webview.goBack();
            return;
        }
        setResult(RESULT_OK);
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        if (webview != null) {
            // Releases the WebView; clearing the field keeps later callbacks from touching a
            // destroyed view.
            webview.destroy();
            webview = null;
        }
        super.onDestroy();
    }
}
