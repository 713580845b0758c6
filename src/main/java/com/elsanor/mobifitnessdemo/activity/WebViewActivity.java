/*
 * Callers build the intent with createIntent, which stores the URL under EXTRA_URL. onCreate reads
 * the URL back and loads it into the bound WebView after the base layout setup.
 */
package com.elsanor.mobifitnessdemo.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import butterknife.InjectView;

import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.fragment.NavigationFragment;

/**
 * Shows the web page whose URL the caller passes.
 */
public class WebViewActivity extends BaseActivity {

    /**
     * Key shared by createIntent and onCreate. Both must use it for the URL to arrive.
     */
    private static final String EXTRA_URL = "url";

    @InjectView(R.id.webView)
    WebView mWebView;

    public static Intent createIntent(Context context, String url) {
        return new Intent(context, WebViewActivity.class).putExtra(EXTRA_URL, url);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_web_view, NavigationFragment.NavigationItem.NONE, false);
        // Links open in this view rather than in a browser.
        mWebView.setWebViewClient(new WebViewClient());
        mWebView.loadUrl(getIntent().getStringExtra(EXTRA_URL));
    }
}
