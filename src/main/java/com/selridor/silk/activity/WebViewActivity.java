/*
 * Opens the URL passed to start in a web view and replaces the toolbar title with each loaded
 * page's title. An empty or missing URL is logged and closes the screen right away.
 */
package com.selridor.silk.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.selridor.silk.R;
import com.selridor.silk.list.BaseActivity;
import com.selridor.silk.util.AndroidUtils;
import com.selridor.silk.util.Logger;
import com.selridor.silk.widget.SuperWebView;

public class WebViewActivity extends BaseActivity {
    @Override public void initContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_web);
        // The title stays empty until the page reports its own.
        setToolbarTitle(R.string.empty);
        SuperWebView webView = findViewById(R.id.web_view);
        // The client is set before loading, so the first page's title is caught.
        setupWebChromeClient(webView);
        String url = getIntent().getStringExtra("key_url");
        if (TextUtils.isEmpty(url)) {
            Logger.logWarn("url expected should never be null ");
            finish();
            // The return stops loadUrl from running after finish.
            return;
        }
        webView.loadUrl(url);
    }

    private void setupWebChromeClient(SuperWebView webView) {
        webView.setWebChromeClient(new WebChromeClient() {
            @Override public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                getSupportActionBar().setTitle(title);
            }
        });
    }

    public static void start(Context context, String url) {
        Intent starter = new Intent(context, WebViewActivity.class);
        starter.putExtra("key_url", url);
        AndroidUtils.startActivitySafely(context, starter);
    }
}
