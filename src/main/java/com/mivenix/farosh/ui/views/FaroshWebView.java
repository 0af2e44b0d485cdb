/*
 * Does its setup in one init shared by all three constructors. init creates a FaroshWebViewClient
 * with the current user and installs it along with a default WebChromeClient. Callers reach that
 * client through client() to set a delegate for page events. setHandleFocus lets read-only uses
 * turn focus off.
 */
package com.mivenix.farosh.ui.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mivenix.farosh.FaroshApplication;
import com.mivenix.farosh.libs.CurrentUserType;
import com.mivenix.farosh.services.FaroshWebViewClient;

/**
 * The app's web view: JavaScript and DOM storage on, page loads reported through its
 * FaroshWebViewClient (see client()).
 */
public class FaroshWebView extends WebView {

    /**
     * A click on a web view shown in a list row, with the row's position.
     */
    public interface WebViewClickListener {
        void onWebViewClick(View v, int position);
    }

    /**
     * Created in init and never replaced.
     */
    private FaroshWebViewClient client;

    public FaroshWebView(@NonNull Context context) {
        super(context);
        init(context);
    }

    public FaroshWebView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public FaroshWebView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void init(final Context context) {
        // In the layout editor no client is made, so the preview never touches the app component.
        if (isInEditMode()) return;
        CurrentUserType currentUser = null;
        if (context.getApplicationContext() instanceof FaroshApplication) {
            // Looked up only when the application is a FaroshApplication; otherwise the client
            // gets a null user.
            currentUser = ((FaroshApplication) context.getApplicationContext()).component().environment().currentUser();
        }
        this.client = new FaroshWebViewClient(context, currentUser);
        setWebViewClient(this.client);
        setWebChromeClient(new WebChromeClient());
        getSettings().setJavaScriptEnabled(true);
        // Allows pages to keep data in localStorage and sessionStorage.
        getSettings().setDomStorageEnabled(true);
    }

    public @NonNull FaroshWebViewClient client() {
        return this.client;
    }

    /**
     * With false the web view takes no focus (read-only pages in lists and previews), so the
     * keyboard does not open and touches leave the focus where it is.
     */
    public void setHandleFocus(final boolean handleFocus) {
        setFocusable(handleFocus);
        setFocusableInTouchMode(handleFocus);
    }
}
