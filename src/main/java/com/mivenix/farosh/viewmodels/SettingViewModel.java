/*
 * Drives the settings screen: it reads the signed-in user once, reloads the user from the API on
 * request, and saves playback and device settings. Each input method pushes into its own subject,
 * and each subject is switchMapped onto an API call. Errors from that call are piped into apiError
 * and then dropped, so a failing request neither ends the stream nor emits success. A successful
 * save emits an empty Optional on success(). A reloaded user is merged with the stored one and
 * written back to currentUser before fetchUserInfoSuccess fires, and error() turns API errors into
 * message strings.
 */
package com.mivenix.farosh.viewmodels;

import android.annotation.SuppressLint;
import android.util.Pair;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.mivenix.farosh.libs.ActivityViewModel;
import com.mivenix.farosh.libs.CurrentUserType;
import com.mivenix.farosh.libs.Environment;
import com.mivenix.farosh.libs.rx.Optional;
import com.mivenix.farosh.libs.rx.transformers.Transformers;
import com.mivenix.farosh.models.DeviceConfig;
import com.mivenix.farosh.models.User;
import com.mivenix.farosh.models.UserConfig;
import com.mivenix.farosh.models.UserConfigWrapper;
import com.mivenix.farosh.models.UserExtension;
import com.mivenix.farosh.services.ApiClientType;
import com.mivenix.farosh.services.apiresponses.ErrorEnvelope;
import com.mivenix.farosh.ui.activities.SettingActivity;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

public interface SettingViewModel {

  interface Inputs {

    /** Call when the auto upload cache switch is clicked. */
    void autoUploadCacheClick(boolean isCheck, @NonNull DeviceConfig deviceConfig);

    /** Call when the play in background switch is clicked. */
    void playBackgroundClick(boolean isCheck, @NonNull UserConfig config);

    /** Call when we should fetch user info. */

    void fetchUserInfo();
  }

  interface Outputs {
    /** Emits the current user. */

    Observable<User> user();


    Observable<User> fetchUserInfoSuccess();

    /** Emits when a config was saved successfully. */
    Observable<Optional> success();

    /** Emits a string containing the api error. */
    Observable<String> error();

  }

  final class ViewModel extends ActivityViewModel<SettingActivity> implements Inputs, Outputs {
    /**
     * Receives only the first value of currentUser, taken at construction; later changes to the
     * stored user are not forwarded here.
     */
    private final PublishSubject<User> user = PublishSubject.create();
    private final PublishSubject<Optional> fetchUserInfo = PublishSubject.create();
    private final PublishSubject<User> fetchUserInfoSuccess = PublishSubject.create();
    private final PublishSubject<Pair<Boolean, UserConfig>> playBackgroundClicked = PublishSubject.create();
    private final PublishSubject<Pair<Boolean, DeviceConfig>> autoUploadCacheClicked = PublishSubject.create();
    private final PublishSubject<Optional> success = PublishSubject.create();
    private final PublishSubject<ErrorEnvelope> apiError = PublishSubject.create();

    /**
     * Kept so that onGetUserInfoSuccess can read and refresh the stored user after a fetch.
     */
    private CurrentUserType currentUser;


    @SuppressLint("CheckResult") public ViewModel(final @NonNull Environment environment) {
      super(environment);

      final ApiClientType client = environment.apiClient();
      currentUser = environment.currentUser();

      currentUser.observable()
        .take(1)
        .compose(bindToLifecycle())
        .subscribe(this.user::onNext);


      // A new fetchUserInfo call replaces any pending fetch through switchMap. The inner
      // neverError keeps a failed call from ending the outer chain, so later fetches still run.
      this.fetchUserInfo
        .switchMap(__ -> client.fetchUserInfo().compose(Transformers.pipeApiErrorsTo(apiError))
          .compose(Transformers.neverError()))
        .compose(bindToLifecycle())
        .compose(Transformers.neverError())
        .subscribe(this::onGetUserInfoSuccess);

      this.playBackgroundClicked
        .switchMap(__ -> {
          // The user config is sent as a JSON string. Gson serialises the UserConfig from the pair
          // into the wrapper's config field, and only that wrapper goes to setUserConfig.
          final UserConfigWrapper v = new UserConfigWrapper();
          String configString = new Gson().toJson(__.second);
          v.setConfig(configString);
          return client.setUserConfig(v).compose(Transformers.pipeApiErrorsTo(apiError))
            .compose(Transformers.neverError());
        })
        .compose(bindToLifecycle())
        .compose(Transformers.neverError())
        .subscribe(__ -> this.onSuccess());

        // DeviceConfig is sent as is, unlike the user config above, which is wrapped as JSON.
        // switchMap again means a newer toggle drops the earlier pending request, so only the
        // latest request can emit success.
        this.autoUploadCacheClicked
          .switchMap(__ -> client.setDeviceConfig(__.second).compose(Transformers.pipeApiErrorsTo(apiError))
            .compose(Transformers.neverError()))
          .compose(bindToLifecycle())
          .compose(Transformers.neverError())
          .subscribe(__ -> this.onSuccess());

    }

    private void onSuccess() {
      this.success.onNext(Optional.empty());
    }

    /**
     * Merges the fetched user with the stored one before saving it. It reads currentUser once on
     * the UI scheduler; if the stored user has an extension, that extension is copied onto the
     * fetched user and replaces the fetched value, and if the stored extension is null the fetched
     * user keeps its own. Only then is currentUser refreshed and fetchUserInfoSuccess emitted, so
     * subscribers see the merged user.
     */
    @SuppressLint("CheckResult") private void onGetUserInfoSuccess(final @NonNull User user) {
      currentUser.observable()
        .take(1)
        .compose(bindToLifecycle())
        .compose(Transformers.observeForUI())
        .subscribe(__ -> {
          if(__.getExtension() != null){
            UserExtension userExtension = __.getExtension();
            user.setExtension(userExtension);
          }
          this.currentUser.refresh(user);
          this.fetchUserInfoSuccess.onNext(user);
        });
    }


    public final SettingViewModel.Inputs inputs = this;


    public final SettingViewModel.Outputs outputs = this;

    @Override public void playBackgroundClick(boolean isCheck, UserConfig userConfig) {
      this.playBackgroundClicked.onNext(Pair.create(isCheck, userConfig));
    }

    @Override public void autoUploadCacheClick(boolean isCheck, @NonNull DeviceConfig deviceConfig) {
      this.autoUploadCacheClicked.onNext(Pair.create(isCheck, deviceConfig));
    }

    @Override public void fetchUserInfo() {
      this.fetchUserInfo.onNext(Optional.empty());
    }


    @Override public @NonNull Observable<User> user() {
      return this.user;
    }

    @Override public @NonNull Observable<User> fetchUserInfoSuccess() {
      return this.fetchUserInfoSuccess;
    }

    @Override public @NonNull Observable<Optional> success() {
      return this.success;
    }

    /**
     * Each call returns a new mapped view of apiError carrying only the error message. Errors from
     * all three requests arrive here.
     */
    @Override public @NonNull Observable<String> error() {
      return this.apiError.map(ErrorEnvelope::errorMessage);
    }
  }
}
