/*
 * OkHttp interceptor that inspects responses from the configured endpoint. intercept sends the
 * request first; only when FaroshUri matches the URL against the endpoint does it hand the
 * response to inspect. inspect reads the body without consuming it and saves any AIMT-TOKEN
 * response header to the default shared preferences. It then parses the body as JSON and acts on
 * its code: an expired access token triggers one retry using the refresh token, while an expired
 * refresh token or code 4011 logs the user out and restarts at LoginActivity.
 */
package com.mivenix.farosh.services.interceptors;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;

import androidx.annotation.NonNull;

import com.mivenix.farosh.libs.Build;
import com.mivenix.farosh.libs.CurrentUserType;
import com.mivenix.farosh.services.FaroshUri;
import com.mivenix.farosh.ui.activities.LoginActivity;

import java.io.IOException;
import java.nio.charset.Charset;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSource;

import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public final class FaroshRequestInterceptor implements Interceptor {
    private final @NonNull
    Build build;
    @NonNull
    private final String endpoint;
    /**
     * Fallback charset for reading the body when the response declares none.
     */
    private static final Charset UTF8 = Charset.forName("UTF-8");
    

    public static final String ERROR_REFRESH_TOKEN_EXPIRED = "201632";
    private static final String ERROR_4011 = "4011";
    private static final String ERROR_ACCESS_TOKEN_EXPIRED = "201630";
    private Context context;
    private final CurrentUserType currentUser;

    public FaroshRequestInterceptor(@NonNull final Context context,
                                    @NonNull final Build build,
                                    @NonNull final CurrentUserType currentUser,
                                    final @NonNull String endpoint) {
        this.endpoint = endpoint;
        this.build = build;
        this.context = context;
        this.currentUser = currentUser;
    }

    @Override
    @SuppressLint("ApplySharedPref")
    public @NonNull
    Response intercept(final @NonNull Chain chain) throws IOException {

        final Request request = chain.request();
        // The request is sent before the host check, so responses from other hosts pass through
        // untouched.
        Response response = chain.proceed(request);
        if (!shouldIntercept(request)) {
            return response;
        }
        // Passing true allows exactly one retry; the nested inspect call receives false.
        return inspect(chain, request, response, true);
    }

    /**
     * Stores the access token a response carries and acts on its code: an expired access token is
     * retried once (when mayRetry) and that retry's response is inspected the same way; an ended
     * session sends the user to login.
     */
    @SuppressLint("ApplySharedPref")
    private @NonNull Response inspect(final @NonNull Chain chain, final @NonNull Request request,
                                      final @NonNull Response response, final boolean mayRetry) throws IOException {
        ResponseBody responseBody = response.body();
        BufferedSource source = responseBody.source();
        // Asks the source to buffer the whole body so the complete text can be read below.
        source.request(Long.MAX_VALUE);
        Buffer buffer = source.buffer();
        Charset charset = UTF8;
        MediaType contentType = responseBody.contentType();
        if (contentType != null) {
            // Uses the charset declared in the Content-Type header, or UTF8 when the header names
            // none.
            charset = contentType.charset(UTF8);
        }
        // Reading from a clone leaves the original buffer intact, so the caller can still read the
        // body of the returned response.
        String responseBodyString = buffer.clone().readString(charset);

        String access_token = response.header("AIMT-TOKEN");
        if(access_token != null){
            Timber.e("access token received");
            // commit() writes synchronously, which is why ApplySharedPref is suppressed; the saved
            // token is then on disk before the response moves on.
            PreferenceManager.getDefaultSharedPreferences(context).edit().putString("access_token", access_token).commit();
        }
            try {
                JSONObject jObject = new JSONObject(responseBodyString);
                // On an expired access token the same request is retried once with the refresh
                // token in place of AIMT-TOKEN; the retry's response is inspected in turn.
                if (mayRetry && jObject.optString("code").equals(ERROR_ACCESS_TOKEN_EXPIRED)){
                    final String refreshToken = currentUser.getRefreshToken();

                    Timber.e("access token expired, retrying with refresh token");

                    final Request authorizedRequest = request.newBuilder()
                            .header("AIMT-RMEM-AUTH", refreshToken)
                            .header("MEWSMY-Android-App", build.versionCode().toString())
                            .header("MIVENIX-App-Id", build.applicationId())
                            .removeHeader("AIMT-TOKEN")
                            .build();

                    // The first response's body is closed before the retry is sent, releasing it
                    // because that response is discarded.
                    response.body().close();
                    // Example: the first response has code "201630", so it is retried. If the
                    // retry also returns "201630", mayRetry is false and neither branch matches,
                    // so the retry's response is returned as it is. A "4011" on the retry still
                    // logs the user out.
                    return inspect(chain, authorizedRequest, chain.proceed(authorizedRequest), false);
                } else if(jObject.optString("code").equals(ERROR_REFRESH_TOKEN_EXPIRED) ||
                        jObject.optString("code").equals("4011") ){
                    currentUser.logout();
                    Intent intent = new Intent(context, LoginActivity.class);
                    // NEW_TASK is needed to start an activity from a non-Activity context;
                    // CLEAR_TASK drops the existing back stack so the user cannot navigate back
                    // into the session.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    context.startActivity(intent);
                }
            } catch (JSONException e) {
                // A body that is not JSON is only logged, and the response is returned unchanged.
                Timber.d(e.getMessage());
            }
        return response;
    }

    /*
           Returns `true` if the given request's host matches the endpoint for which this class was
           created.
        */
    private boolean shouldIntercept(final @NonNull Request request) {
        return FaroshUri.isFaroshUri(Uri.parse(request.url().toString()), this.endpoint);
    }
}
