/*
 * Opens a web page inside the app under a toolbar titled from the intent. `startActivity` puts the
 * URL and title into the intent; `onCreate` enables JavaScript, installs a `FaroshWebViewClient`
 * built with the current user, and loads the address produced by `pageUrl`.
 */
package com.mivenix.farosh.ui.activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mivenix.farosh.R;
import com.mivenix.farosh.libs.ApiEndpoint;
import com.mivenix.farosh.libs.qualifiers.RequiresActivityViewModel;
import com.mivenix.farosh.libs.BaseActivity;
import com.mivenix.farosh.services.FaroshWebViewClient;
import com.mivenix.farosh.ui.IntentKey;
import com.mivenix.farosh.ui.toolbars.FaroshToolbar;
import com.mivenix.farosh.viewmodels.WebViewModel;

import okhttp3.HttpUrl;

/**
 * Shows a web page (agreement, privacy, help) under a toolbar with the page's title.
 */
@RequiresActivityViewModel(WebViewModel.ViewModel.class)
public final class WebViewActivity extends BaseActivity<WebViewModel.ViewModel> {

    /**
     * The title may be null, and the toolbar then gets a null title.
     */
    public static void startActivity(final @NonNull Context context, final @NonNull String url, final @Nullable String title) {
        final Intent intent = new Intent(context, WebViewActivity.class)
                .putExtra(IntentKey.WEB_URL, url)
                .putExtra(IntentKey.WEB_TITLE, title);
        context.startActivity(intent);
    }

    @Override
    @SuppressLint("SetJavaScriptEnabled")
    protected void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        ((FaroshToolbar) findViewById(R.id.toolbar)).setTitle(getIntent().getStringExtra(IntentKey.WEB_TITLE));
        final WebView webView = findViewById(R.id.web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        // The client receives the current user along with the activity.
        webView.setWebViewClient(new FaroshWebViewClient(this, environment().currentUser()));
        webView.loadUrl(pageUrl(getIntent().getStringExtra(IntentKey.WEB_URL)));
    }

    /**
     * The page addresses named in the code are served by the machine the endpoint setting points at.
     */
    static String pageUrl(final String url) {
        // A string that `HttpUrl` cannot parse is loaded exactly as given; a parseable one goes
        // through `ApiEndpoint.PRODUCTION.local` and its string form is used.
        final HttpUrl page = HttpUrl.parse(url);
        return page == null ? url : ApiEndpoint.PRODUCTION.local(page).toString();
    }
}
