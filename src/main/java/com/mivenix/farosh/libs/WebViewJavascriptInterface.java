/*
 * Object exposed to a WebView's JavaScript, holding the web view client it was created with.
 */
package com.mivenix.farosh.libs;

import android.webkit.JavascriptInterface;

import androidx.annotation.NonNull;

import com.mivenix.farosh.services.FaroshWebViewClient;

public class WebViewJavascriptInterface {
  private final FaroshWebViewClient webViewClient;

  public WebViewJavascriptInterface(final @NonNull FaroshWebViewClient webViewClient) {
    this.webViewClient = webViewClient;
  }

  @JavascriptInterface
  public void setFormContents(final @NonNull String serialized, final @NonNull String method,
      final @NonNull String encodingType) {
  }
}
