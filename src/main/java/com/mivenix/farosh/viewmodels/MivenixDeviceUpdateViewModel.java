/*
 * Drives the device firmware update screen through four independent pipelines built in the
 * constructor. A version check sends serial number, version and name to the device polling API and
 * emits the upgrade message. Download and BLE OTA progress floats are rounded to whole numbers,
 * and repeated values are dropped. A URL is probed for its Content-Length to report the file size.
 * API errors from the version check go to apiError, and every output is a PublishSubject, so it
 * only delivers values emitted after subscription.
 */
package com.mivenix.farosh.viewmodels;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.util.Pair;

import androidx.annotation.NonNull;

import com.mivenix.farosh.libs.ActivityViewModel;
import com.mivenix.farosh.libs.Environment;
import com.mivenix.farosh.libs.rx.transformers.Transformers;
import com.mivenix.farosh.models.DeviceUpgradeMessage;
import com.mivenix.farosh.services.ApiClientType;
import com.mivenix.farosh.services.apiresponses.ErrorEnvelope;
import com.mivenix.farosh.ui.activities.MivenixDeviceUpdateActivity;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public interface MivenixDeviceUpdateViewModel {

  interface Inputs {

    //检查版本
    void checkVersion(final String sn, final String version, final String name);

    //下载进度
    void downloadProgress(final float progress);

    //ble OTA进度
    void bleOTAProgress(final float progress);

    //获取文件长度
    void getFileLength(final String url);
  }

  interface Outputs {

    Observable<DeviceUpgradeMessage> deviceUpdateMessage();

    Observable<Integer> downloadProgressThrottled();

    Observable<Integer> bleOTAProgressThrottled();

    Observable<Long> fileLength();

    Observable<ErrorEnvelope> apiError();
  }

  final class ViewModel extends ActivityViewModel<MivenixDeviceUpdateActivity> implements Inputs, Outputs {

    private final ApiClientType apiClient;

    @SuppressLint("CheckResult")
    public ViewModel(@NonNull final Environment environment) {
      super(environment);

      this.apiClient = environment.apiClient();

      // switchMap discards the reply of a check still pending when a new one arrives. API errors
      // are copied to apiError, and onErrorResumeNext(empty) ends a failed request with no value
      // rather than an error, so the outer chain stays subscribed for later checks.
      this.checkVersion
          .switchMap(
              __ -> this.apiClient
                  .devicePolling(__.first, __.second.first, __.second.second)
                  .compose(Transformers.pipeApiErrorsTo(this.apiError))
                  .onErrorResumeNext(Observable.empty())
          )
          .compose(this.bindToLifecycle())
          .subscribe(this.deviceUpdateMessage::onNext)
      ;

      // Rounds to two decimals, then scales to a percentage: 0.4567 formats as "0.46" and becomes
      // 46. Locale.US keeps a dot as the decimal separator so that Float.valueOf can parse the
      // text, and the int cast truncates. distinctUntilChanged passes 46 only once, however many
      // raw updates round to it.
      this.downloadProgress
          .map(it -> {
            String progress = String.format(Locale.US, "%.2f", it);
            return (int) (Float.valueOf(progress) * 100);
          })
          .distinctUntilChanged()
          .subscribe(this.downloadProgressThrottled::onNext)
      ;

      // Uses the same rounding but keeps the value on its own scale and truncates it: 37.456
      // becomes "37.46" and then 37. Inputs of 37.1 and then 37.4 yield only one 37.
      this.bleOTAProgress
          .map(it -> {
            String progress = String.format(Locale.US, "%.2f", it);
            return (int) (Float.valueOf(progress) * 1);
          })
          .distinctUntilChanged()
          .subscribe(this.bleOTAProgressThrottled::onNext)
      ;

      this.getFileLength
          .subscribe(url -> {
            getFileInfo(url);
          })
      ;

    }

    /**
     * Sends the request asynchronously with Retrofit's enqueue and uses only the response headers.
     * Nothing is emitted on failure or when Content-Length is absent or empty.
     */
    private void getFileInfo(final String url){
      Call<Void> ss = this.apiClient.getFileInfo(url);
      ss.enqueue(new Callback<Void>() {
        @Override
        public void onResponse(@NonNull Call<Void> call, @NonNull Response<Void> response) {
          String fileLen = response.headers().get("Content-Length");
          // TextUtils.isEmpty is true both for null, when the header is missing, and for an empty
          // string, so Long.valueOf only receives a present value.
          if(!TextUtils.isEmpty(fileLen)){
            ViewModel.this.fileLength.onNext(Long.valueOf(fileLen));
          }
        }
        @Override
        public void onFailure(@NonNull Call<Void> call, Throwable t) {

        }
      });
    }

    /**
     * Holds sn first and the pair (version, name) second, which the check chain unpacks in that
     * order for devicePolling.
     */
    private final PublishSubject<Pair<String, Pair<String, String>>> checkVersion = PublishSubject
        .create();
    private final PublishSubject<String> getFileLength = PublishSubject.create();
    private final PublishSubject<Long> fileLength = PublishSubject.create();
    private final PublishSubject<DeviceUpgradeMessage> deviceUpdateMessage = PublishSubject
        .create();
    private final PublishSubject<Float> downloadProgress = PublishSubject.create();
    private final PublishSubject<Integer> downloadProgressThrottled = PublishSubject.create();
    private final PublishSubject<Float> bleOTAProgress = PublishSubject.create();
    private final PublishSubject<Integer> bleOTAProgressThrottled = PublishSubject.create();
    private final PublishSubject<ErrorEnvelope> apiError = PublishSubject.create();
    public final Outputs outputs = this;
    public final Inputs inputs = this;

    @Override
    public void checkVersion(final String sn, final String version, final String name) {
      // Nests the three arguments so that one subject can carry them together into the switchMap.
      this.checkVersion.onNext(Pair.create(sn, Pair.create(version, name)));
    }

    @Override
    public void downloadProgress(final float progress) {
      this.downloadProgress.onNext(progress);
    }

    @Override
    public void bleOTAProgress(final float progress) {
      this.bleOTAProgress.onNext(progress);
    }

    @Override
    public void getFileLength(final String url) {
      this.getFileLength.onNext(url);
    }

    @Override
    public Observable deviceUpdateMessage() {
      return this.deviceUpdateMessage;
    }

    @Override
    public Observable<Integer> downloadProgressThrottled() {
      return this.downloadProgressThrottled;
    }

    @Override
    public Observable<Integer> bleOTAProgressThrottled() {
      return this.bleOTAProgressThrottled;
    }

    @Override
    public Observable<Long> fileLength() {
      return this.fileLength;
    }

    @Override
    public Observable<ErrorEnvelope> apiError() {
      return this.apiError;
    }
  }

}
