/*
 * Builds analytics events and sends them to the backend through the injected API client. A
 * subscription on the current-user stream keeps the latest user in a field, and defaultProperties
 * reads that field to fill the user keys. trackMessage turns the caller's properties and the
 * default properties into JSON. sendData then builds a TrackMessageRequest from the defaults, sets
 * the caller's properties as its message, and pushes it onto a subject. The pipeline set up in the
 * constructor drains that subject one request at a time.
 */
package com.mivenix.farosh.libs;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.mivenix.farosh.BuildConfig;
import com.mivenix.farosh.R;
import com.mivenix.farosh.libs.qualifiers.ApplicationContext;
import com.mivenix.farosh.libs.rx.transformers.Transformers;
import com.mivenix.farosh.libs.utils.RedPlumUtils;
import com.mivenix.farosh.models.TrackMessageRequest;
import com.mivenix.farosh.models.User;
import com.mivenix.farosh.models.device.DeviceUtils;
import com.mivenix.farosh.services.ApiClient;
import com.mivenix.farosh.services.apiresponses.ErrorEnvelope;

import io.reactivex.subjects.PublishSubject;

import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;

import timber.log.Timber;

public final class RedPlumTrackingClient extends TrackingClientType {
  private final Context context;
  @Inject
  CurrentUserType currentUser;
  @Inject
  ApiClient client;
  private User loggedInUser;
  /**
   * Sent as "logId" in every event's default properties.
   */
  private final int LOG_ID = 200;
  /**
   * PublishSubject replays nothing, so only requests pushed after a subscription are delivered;
   * the constructor subscribes, so every later request reaches the pipeline.
   */
  private final PublishSubject<TrackMessageRequest> trackMessage = PublishSubject.create();
  /**
   * Receives error envelopes from failed track calls; it is package-visible rather than private.
   */
  final PublishSubject<ErrorEnvelope> apiError = PublishSubject.create();

  @SuppressLint("CheckResult")
  public RedPlumTrackingClient(
      final @NonNull @ApplicationContext Context context,
      final @NonNull CurrentUserType currentUser,
      final @NonNull ApiClient client) {
    this.context = context;
    this.currentUser = currentUser;
    this.client = client;

    // Until this stream emits a user, loggedInUser stays null and events carry no user properties
    // and an empty userId.
    this.currentUser.observable().subscribe(u -> this.loggedInUser = u);
    // concatMap sends events one after another in tracking order, so a newer event never drops a
    // pending request; API errors go to apiError and neverError keeps the
    // stream alive.
    this.trackMessage
        .concatMap(__ -> client.trackMessage(__).compose(Transformers.pipeApiErrorsTo(this.apiError)))
        .compose(Transformers.neverError())
        .subscribe();
  }

  @Override
  public void trackMessage(final @NonNull Map<String, Object> properties) {

    Map<String, Object> newProperties = new HashMap<>(properties);
    String newJson = new Gson().toJson(newProperties);
    // Defaults are rebuilt on every call, so timestamp, network type and IP reflect the moment of
    // sending.
    String defaultJson = new Gson().toJson(defaultProperties());
    Timber.i("trackMessage::" + defaultJson);

    sendData(newJson, defaultJson);
  }

  @Override
  @NonNull
  public Map<String, Object> defaultProperties() {
    final Map<String, Object> props = new HashMap<>();

    if (this.loggedInUser != null) {
      // User properties go in first, so any key below with the same name overwrites the value from
      // userProperties.
      props.putAll(RedPlumUtils.userProperties(this.loggedInUser));
    }
    props.put("logId", LOG_ID);
    props.put("deviceId", DeviceUtils.getDeviceId(context));
    // The JSON type of userId differs by case: a number when a user is known, an empty string
    // otherwise.
    props.put("userId", this.loggedInUser != null ? Long.valueOf(this.loggedInUser.getUserId()) : "");

    props.put("protVersion", "");
    // Seconds, not milliseconds: 1234567890999 ms becomes 1234567890.
    props.put("timestamp", System.currentTimeMillis() / 1000);
    props.put("platType", "android");
    props.put("platVersion", DeviceUtils.getSystemVersion());
    props.put("callerType", "");
    props.put("callerVersion", "");
    props.put("appKey", "");
    props.put("productId", "");
    props.put("productVersion", "1.5.6");

    props.put("recordId", "");
    props.put("sessionId", "");
    props.put("netType", DeviceUtils.getNetType(context));
    props.put("mno", DeviceUtils.getOperator(context));
    props.put("SDKVersion", "");
    props.put("clientIP", DeviceUtils.getIp(context));

    props.put("wakeupType", "");
    props.put("audioUrl", "");
    props.put("mode", "");
    props.put("module", "");
    props.put("env", BuildConfig.DEBUG ? "beta" : "prod");

    return props;
  }

  @NonNull
  private String deviceOrientation() {
    // Any orientation other than landscape, including undefined, reports "portrait".
    if (this.context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
      return "landscape";
    } else {
      return "portrait";
    }
  }

  @NonNull
  private String deviceFormat() {
    // Decided by the isTablet boolean resource, whose value resource qualifiers can vary per
    // device configuration.
    return this.context.getResources().getBoolean(R.bool.isTablet) ? "tablet" : "phone";
  }

  /**
   * The defaults take a round trip through JSON, so only keys matching TrackMessageRequest fields
   * survive. The message field is then replaced by the caller's properties as a JsonObject.
   */
  private void sendData(String newJson, String defaultJson) {
    TrackMessageRequest trackMessageRequest = new Gson().fromJson(defaultJson, TrackMessageRequest.class);
    trackMessageRequest.message = new Gson().fromJson(newJson, JsonObject.class);
    this.trackMessage.onNext(trackMessageRequest);
  }
}
