/*
 * Tells whether a Uri has the same host as a web endpoint string, by parsing the endpoint and
 * comparing the two hosts exactly.
 */
package com.mivenix.farosh.services;

import android.net.Uri;

import androidx.annotation.NonNull;

public final class FaroshUri {

    private FaroshUri() {
    }

    public static boolean isFaroshUri(@NonNull Uri uri, @NonNull String webEndpoint) {
        return uri.getHost().equals(Uri.parse(webEndpoint).getHost());
    }
}
