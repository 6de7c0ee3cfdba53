/*
 * Configures itself at construction. It removes three named JavaScript interfaces, turns on
 * JavaScript, DOM storage and file access, bypasses the cache and, from API 21, allows mixed
 * content in compatibility mode. Its WebViewClient sends tel, sms, smsto, mms, mmsto and mailto
 * links to another app through an ACTION_VIEW intent and loads every other URL in this same view.
 */
package com.selridor.silk.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.selridor.silk.util.Logger;

/**
 * Alternative implementation for {@link android.webkit.WebView}.
 */
public class SuperWebView extends WebView {

  public SuperWebView(Context context) {
    this(context, null);
  }

  public SuperWebView(Context context, AttributeSet attrs) {
    this(context, attrs, android.R.attr.webViewStyle);
  }

  public SuperWebView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);

    initSettings();
  }

  // Remove searchBoxJavaBridge and the accessibility JS interfaces,
  // then enable JavaScript and DOM storage.
  @SuppressLint("SetJavaScriptEnabled")
  private void initSettings() {
    removeJavascriptInterface("searchBoxJavaBridge");
    removeJavascriptInterface("accessibilityTraversal");
    removeJavascriptInterface("accessibility");

    WebSettings settings = getSettings();
    settings.setAllowFileAccess(true);
    // LOAD_NO_CACHE makes every load go to the network instead of the cache.
    settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
    settings.setDomStorageEnabled(true);
    settings.setDefaultTextEncodingName("utf-8");

    getSettings().setJavaScriptEnabled(true);
    // setMixedContentMode exists only from API 21, hence the version check.
    if (Build.VERSION.SDK_INT >= 21) {
      settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
    }

    setWebViewClient(new WebViewClient() {
      @Override
      public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return overrideUrl(view, url);
      }
    });
  }

  private boolean overrideUrl(WebView webview, String url) {
    try {
      // A null url throws inside isExternalScheme and is caught below like any other failure.
      if (isExternalScheme(url)) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        webview.getContext().startActivity(intent);
        return true;
      }
      webview.loadUrl(url);
      return true;
    } catch (Exception e) {
      Logger.logDebug("fail to override url loading, url = %s, error =%s", url, e);
      return false;
    }
  }

  private boolean isExternalScheme(String url) {
    // Prefix matching is case-sensitive, so a URL starting with TEL: is not treated as external.
    return url.startsWith("tel:") || url.startsWith("sms:")
        || url.startsWith("smsto:") || url.startsWith("mms:")
        || url.startsWith("mmsto:") || url.startsWith("mailto:");
  }

}
