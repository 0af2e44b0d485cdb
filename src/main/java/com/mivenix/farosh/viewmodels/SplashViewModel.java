/*
 * Exposes the stored user and stored config to the splash screen. At construction it subscribes to
 * the current user and current config sources, drops null values, and relays the rest into
 * BehaviorSubjects. The activity therefore gets the most recent non-null value even if it
 * subscribes later. There are no inputs.
 */
package com.mivenix.farosh.viewmodels;

import android.annotation.SuppressLint;

import androidx.annotation.NonNull;

import com.mivenix.farosh.libs.ActivityViewModel;
import com.mivenix.farosh.libs.Config;
import com.mivenix.farosh.libs.CurrentConfigType;
import com.mivenix.farosh.libs.CurrentUserType;
import com.mivenix.farosh.libs.Environment;
import com.mivenix.farosh.libs.utils.ObjectUtils;
import com.mivenix.farosh.models.User;
import com.mivenix.farosh.ui.activities.SplashActivity;

import io.reactivex.Observable;
import io.reactivex.subjects.BehaviorSubject;

public interface SplashViewModel {
  interface Outputs {
    Observable<User> user();


    Observable<Config> config();
  }

  interface Inputs {
  }

  final class ViewModel extends ActivityViewModel<SplashActivity> implements Inputs, Outputs {
    private final BehaviorSubject<Config> config = BehaviorSubject.create();
    private final BehaviorSubject<User> user = BehaviorSubject.create();
    private final CurrentUserType currentUser;
    private final CurrentConfigType currentConfig;

    public final Inputs inputs = this;
    public final Outputs outputs = this;

    @SuppressLint("CheckResult") public ViewModel(final @NonNull Environment environment) {
      super(environment);
      currentUser = environment.currentUser();
      currentConfig = environment.currentConfig();
      // Because nulls are filtered out, user() stays silent while no user is stored and emits only
      // once a non-null user appears.
      currentUser.observable()
        .filter(ObjectUtils::isNotNull)
        .compose(bindToLifecycle())
        .subscribe(this.user::onNext);

      currentConfig.observable()
        .filter(ObjectUtils::isNotNull)
        .compose(bindToLifecycle())
        .subscribe(this.config::onNext);
    }

    @Override public @NonNull Observable<User> user() {
      return this.user;
    }

    @Override public @NonNull Observable<Config> config() {
      return this.config;
    }
  }
}
