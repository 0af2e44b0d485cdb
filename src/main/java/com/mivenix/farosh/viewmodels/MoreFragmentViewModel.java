/*
 * Backs the More fragment's sort, filter, batch and profile actions. Sort and filter choices are
 * tracked, serialized with their UserConfig to JSON and saved to the server, and each successful
 * save emits an empty signal. Fetching user info copies the stored user's extension onto the
 * fetched user, refreshes the current user and emits the result. The batch button posts an event
 * on RxBus for other listeners. API failures from all three requests share one subject, which is
 * exposed as error messages.
 */
package com.mivenix.farosh.viewmodels;

import android.annotation.SuppressLint;
import android.util.Pair;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.michaelflisar.rxbus2.RxBus;
import com.mivenix.farosh.libs.CurrentUserType;
import com.mivenix.farosh.libs.Environment;
import com.mivenix.farosh.libs.FragmentViewModel;
import com.mivenix.farosh.libs.RedPlum;
import com.mivenix.farosh.libs.rx.Optional;
import com.mivenix.farosh.libs.rx.rxbus.OperateBatchEvent;
import com.mivenix.farosh.libs.rx.transformers.Transformers;
import com.mivenix.farosh.models.User;
import com.mivenix.farosh.models.UserConfig;
import com.mivenix.farosh.models.UserConfigWrapper;
import com.mivenix.farosh.models.UserExtension;
import com.mivenix.farosh.services.ApiClientType;
import com.mivenix.farosh.services.apiresponses.ErrorEnvelope;
import com.mivenix.farosh.ui.fragments.NoteFragment;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

public interface MoreFragmentViewModel {

  interface Inputs {
    /** 排序设置 */
    void setSortType(final int type, final UserConfig userConfig);

    /** 过滤设置 */
    void setFilterType(final int type, final UserConfig userConfig);

    /** 批量操作 */
    void operateBatchButtonClick();

    void fetchUserInfo();
  }

  interface Outputs {
    /** refresh MoreFragment */
    Observable<User> fetchUserInfoSuccess();

    /** show server error message */
    Observable<String> error();

    Observable<Optional> successFilterSet();

    Observable<Optional> successSortSet();
  }

  final class ViewModel extends FragmentViewModel<NoteFragment> implements Inputs, Outputs {
    public final Inputs inputs = this;
    public final Outputs outputs = this;
    private final ApiClientType client;
    private final CurrentUserType currentUser;
    /**
     * Receives the track calls made for sort, filter and batch actions.
     */
    private RedPlum redPlum;

    /**
     * Each pair holds the chosen type first and the full config to save second.
     */
    private final PublishSubject<Pair<Integer, UserConfig>> setSortType = PublishSubject.create();
    private final PublishSubject<Pair<Integer, UserConfig>> setFilterType = PublishSubject.create();
    private final PublishSubject<Optional> fetchUserInfo = PublishSubject.create();

    private final PublishSubject<Optional> successSortSet = PublishSubject.create();
    private final PublishSubject<Optional> successFilerSet = PublishSubject.create();

    private final PublishSubject<User> fetchUserInfoSuccess = PublishSubject.create();
    private final PublishSubject<ErrorEnvelope> apiError = PublishSubject.create();

    @SuppressLint("CheckResult")
    public ViewModel(@NonNull final Environment environment) {
      super(environment);

      this.redPlum = environment.redPlum();
      this.client = environment.apiClient();
      this.currentUser = environment.currentUser();

      // ++ 排序设置 ++
      // Bound before the request, so a request already sent still finishes when the panel closes.
      this.setSortType.compose(this.bindToLifecycle()).switchMap(
          __ -> {
            // Type 2 is tracked as sort by update time and type 1 as sort by create time; any
            // other type is still saved, just without tracking.
            if (__.first == 2) {
              this.redPlum.trackMoreSortByUpdateTime();
            } else if (__.first == 1) {
              this.redPlum.trackMoreSortByCreateTime();
            }
            // The whole UserConfig is serialized to JSON with Gson and sent as one string inside
            // the wrapper. API errors go to apiError, and the inner neverError ends a failed save
            // quietly so later choices still save. switchMap drops the reply of an earlier pending
            // save, so successSortSet fires once per save that completes.
            UserConfigWrapper configWrapper = new UserConfigWrapper();
            String data = new Gson().toJson(__.second);
            configWrapper.setConfig(data);
            return this.client
                .setUserConfig(configWrapper)
                .compose(Transformers.pipeApiErrorsTo(this.apiError))
                .compose(Transformers.neverError());
          })
          .compose(Transformers.neverError())
          .subscribe(__ -> successSortSet.onNext(Optional.empty()));
      // -- 排序设置 --

      // ++ 过滤设置 ++
      this.setFilterType
          .compose(this.bindToLifecycle())
          .switchMap(
              __ -> {
                // 0, 1 and 2 map to the all, mine and share tracking events; other values skip
                // tracking but are still saved.
                if (__.first == 0) {
                  this.redPlum.trackMoreFilterAll();
                } else if (__.first == 1) {
                  this.redPlum.trackMoreFilterMine();
                } else if (__.first == 2) {
                  this.redPlum.trackMoreFilterShare();
                }
                // Uses the same save path as the sort setting, with lifecycle binding also placed
                // before switchMap. Each completed save emits on successFilterSet, and failures
                // reach error().
                UserConfigWrapper configWrapper = new UserConfigWrapper();
                String data = new Gson().toJson(__.second);
                configWrapper.setConfig(data);
                return this.client
                    .setUserConfig(configWrapper)
                    .compose(Transformers.pipeApiErrorsTo(this.apiError))
                    .compose(Transformers.neverError());
              })
          .compose(Transformers.neverError())
          .subscribe(__ -> successFilerSet.onNext(Optional.empty()));
      // -- 过滤设置 --

      // ++ 获取最新用户信息 ++
      this.fetchUserInfo
          .switchMap(
              __ -> this.client.fetchUserInfo().compose(Transformers.pipeApiErrorsTo(this.apiError))
                  .compose(Transformers.neverError()))
          .compose(this.bindToLifecycle())
          .compose(Transformers.neverError())
          .subscribe(user -> this.onGetUserInfoSuccess(user));
      // -- 获取最新用户信息 --
    }

    /**
     * Runs once per fetched user. take(1) reads only the user held at that moment, so the refresh
     * below cannot run this handler again. A non-null local extension is copied onto the fetched
     * user before the refresh. The refresh happens before fetchUserInfoSuccess emits, so
     * subscribers that read currentUser see the new value.
     */
    @SuppressLint("CheckResult")
    private void onGetUserInfoSuccess(@NonNull final User user) {
      this.currentUser
          .observable()
          .take(1)
          .compose(bindToLifecycle())
          .compose(Transformers.observeForUI())
          .subscribe(
              __ -> {
                if (null != __.getExtension()) {
                  UserExtension extend = __.getExtension();
                  user.setExtension(extend);
                }
                this.currentUser.refresh(user);
                this.fetchUserInfoSuccess.onNext(user);
              });
    }

    @Override
    public void setSortType(final int type, final UserConfig userConfig) {
      this.setSortType.onNext(Pair.create(type, userConfig));
    }

    @Override
    public void setFilterType(final int type, final UserConfig userConfig) {
      this.setFilterType.onNext(Pair.create(type, userConfig));
    }

    @Override
    public void operateBatchButtonClick() {

      // Sends the event with true on the RxBus, so any subscriber to OperateBatchEvent is notified
      // before the click is tracked.
      RxBus.get().send(new OperateBatchEvent(true));

      this.redPlum.trackMoreSelectBatch();
    }

    @Override
    public void fetchUserInfo() {
      // Each call starts a new fetch, and switchMap drops one still pending. Lifecycle binding
      // here comes after switchMap, so unlike the settings saves, a fetch still in flight is
      // cancelled when the fragment's lifecycle ends.
      this.fetchUserInfo.onNext(Optional.empty());
    }

    @Override
    public Observable<User> fetchUserInfoSuccess() {
      return fetchUserInfoSuccess;
    }

    @Override
    public Observable<String> error() {
      // Maps each ErrorEnvelope to its message. Every call returns a new mapped stream over the
      // same subject, and errors from sort, filter and user fetch all arrive here.
      return apiError.map(ErrorEnvelope::errorMessage);
    }

    @Override
    public Observable<Optional> successSortSet() {
      return successSortSet;
    }

    @Override
    public Observable<Optional> successFilterSet() {
      return successFilerSet;
    }
  }
}
