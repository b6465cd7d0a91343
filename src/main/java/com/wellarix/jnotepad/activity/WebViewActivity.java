/*
 * Shows a web page in a WebView under a given title, both passed as intent extras built by
 * createIntent. The progress view is hidden and the WebView made visible once the page reports
 * full progress.
 */
package com.wellarix.jnotepad.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import com.wellarix.jnotepad.R;

import base.BaseActivity;

public class WebViewActivity extends BaseActivity {

    /**
     * Keys are prefixed with the class's canonical name so they don't clash with other extras in
     * the same intent.
     */
    private final static String EXTRA_TITLE = WebViewActivity.class.getCanonicalName() + ".extra.Title";
    private final static String EXTRA_URL = WebViewActivity.class.getCanonicalName() + ".extra.URL";

    public static Intent createIntent(Context context, String title, String url) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra(EXTRA_TITLE, title);
        intent.putExtra(EXTRA_URL, url);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_webview);

        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
        }

        final TextView progressView = findViewById(R.id.text_progress);
        final WebView webView = findViewById(R.id.webview);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Only a progress of 100 swaps the views; intermediate values change nothing.
                if (newProgress == 100) {
                    progressView.setVisibility(View.GONE);
                    webView.setVisibility(View.VISIBLE);
                }
            }
        });
        WebSettings webSettings = webView.getSettings();
        // DOM storage and JavaScript are enabled for the loaded page, and overview mode zooms out
        // so the page fits the screen width on load.
        webSettings.setDomStorageEnabled(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setLoadWithOverviewMode(true);

        Intent intent = getIntent();
        String title = intent.getStringExtra(EXTRA_TITLE);
        String url = intent.getStringExtra(EXTRA_URL);
        setTitle(title);
        webView.loadUrl(url);
    }
}
