/*
 * Tears down a WebView in a fixed order when its screen is going away.
 */
package com.mivenix.farosh.ui.helper;

import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.annotation.Nullable;

/**
 * Frees a web view when its screen goes away.
 */
public final class WebViewHelper {
    private WebViewHelper() {
    }

    /**
     * Takes the web view out of its parent, stops and clears it and destroys it. A null view is
     * ignored.
     */
    public static void remove(final @Nullable WebView webView) {
        if (webView == null) return;
        // The view is detached from its parent first. Then its loading is stopped, its clients are
        // dropped, a blank page is loaded and its history is cleared, and destroy runs last on the
        // detached view.
        if (webView.getParent() instanceof ViewGroup) {
            ((ViewGroup) webView.getParent()).removeView(webView);
        }
        webView.stopLoading();
        webView.setWebViewClient(null);
        webView.setWebChromeClient(null);
        webView.loadUrl("about:blank");
        webView.clearHistory();
        webView.removeAllViews();
        webView.destroy();
    }
}
