/*
 * OkHttp interceptor that rewrites every outgoing request before passing it on. intercept builds a
 * copy through request(), which adds a JSON content type, a fixed request source value and the
 * current user's access token when one exists. addDeviceModelHeader then looks up a device model
 * from the name of the user's saved BLE device. Both steps read the shared CurrentUserType on each
 * call, so the headers follow the user state at send time.
 */
package com.mivenix.farosh.services.interceptors;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.mivenix.farosh.libs.CurrentUserType;
import com.mivenix.farosh.libs.managers.BleAgentManager;
import com.mivenix.farosh.models.User;
import com.mivenix.farosh.models.UserExtension;
import com.torsatec.penblesdk.entity.BleDevice;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import timber.log.Timber;

/**
 * The local-only interceptor responsible for adding the app's necessary headers
 * (content type, request source, access token and device model).
 */
public final class ApiRequestInterceptor implements Interceptor {

  private final @NonNull
  String clientId;
  private final CurrentUserType currentUser;

  public ApiRequestInterceptor(@NonNull final String clientId, @NonNull final CurrentUserType currentUser) {
    this.clientId = clientId;
    this.currentUser = currentUser;
  }

  @Override
  public Response intercept(final @NonNull Chain chain) throws IOException {
    return chain.proceed(request(chain.request()));
  }

  private Request request(final @NonNull Request initialRequest) {
      final Request.Builder builder = initialRequest.newBuilder();
      // addHeader appends rather than replaces, so a Content-Type already on the request is kept
      // alongside this one.
      builder.addHeader("Content-Type", "application/json");

      // header() replaces any earlier value, so the request always carries exactly one
      // requestSourceType.
      builder.header("requestSourceType", String.valueOf(2));

      if(currentUser != null && currentUser.getAccessToken() != null){
          builder.header("AIMT-TOKEN", currentUser.getAccessToken());
      }

      addDeviceModelHeader(builder);

      return builder.build();
  }

  private void addDeviceModelHeader(Request.Builder builder){
      // only set header "deviceModel" if user has provided ble device info
      if(null != builder && null != currentUser && !TextUtils.isEmpty(currentUser.getAccessToken())){
          final User user = currentUser.getUser();
          if(null == user){
              return;
          }

          UserExtension userExtension = user.getExtension();
          if(null == userExtension){
              return;
          }

          BleDevice bleDevice = userExtension.getFaroshBleDevice();
          if(null == bleDevice){
              return;
          }

          String bleName = bleDevice.getName();
          if(TextUtils.isEmpty(bleName)){
              return;
          }

          final String deviceModel =
                  BleAgentManager.getInstance().getDeviceModel(bleName);
          Timber.i("addDeviceModelHeader::deviceModel=" + deviceModel);
          // An empty or null model from the manager leaves the request without a deviceModel
          // header.
          if(!TextUtils.isEmpty(deviceModel)){
              builder.header("deviceModel", deviceModel);
          }
      }
  }
}
