/*
 * Pairs a predicate that decides whether a request URI concerns a given web endpoint with an
 * action run on an OkHttp request for a WebView. Callers test matches first and run action when it
 * holds. Both results pass straight through from the supplied callbacks.
 */
package com.mivenix.farosh.services;

import android.net.Uri;
import android.webkit.WebView;

import androidx.annotation.NonNull;

import okhttp3.Request;

public final class RequestHandler {
    private final Matcher matcher;
    private final Action action;

    public interface Matcher {
        boolean call(@NonNull Uri requestUri, @NonNull String webEndpoint);
    }

    public interface Action {
        boolean call(@NonNull Request request, @NonNull WebView view);
    }

    public RequestHandler(@NonNull final Matcher matcher, @NonNull final Action action) {
        this.matcher = matcher;
        this.action = action;
    }

    public boolean matches(@NonNull final Uri requestUri, @NonNull String webEndpoint) {
        return matcher.call(requestUri, webEndpoint);
    }

    public boolean action(@NonNull final Request request, @NonNull final WebView view) {
        return action.call(request, view);
    }

}
