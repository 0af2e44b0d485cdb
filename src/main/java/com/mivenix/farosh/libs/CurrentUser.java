/*
 * Keeps the logged-in user and its tokens. The user is loaded from its JSON preference once, at
 * construction, and is then held in memory. login, refresh and logout push into the subject, and
 * one subscription writes each later present user back to the preference. observable() only passes
 * present users, so a logout never reaches its subscribers.
 */
package com.mivenix.farosh.libs;

import android.annotation.SuppressLint;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.mivenix.farosh.libs.preferences.StringPreferenceType;
import com.mivenix.farosh.libs.rx.Optional;
import com.mivenix.farosh.models.User;

import io.reactivex.Observable;
import io.reactivex.subjects.BehaviorSubject;

import timber.log.Timber;

/**
 * Holds the logged-in User in a BehaviorSubject and mirrors each later change into the user
 * preference as JSON. The tokens live only in their preferences, which are read on every call.
 */
public final class CurrentUser extends CurrentUserType {
  private final StringPreferenceType accessTokenPreference;
  private final StringPreferenceType refreshTokenPreference;
  private final StringPreferenceType userPreference;
  /**
   * Holds an Optional because Rx forbids null items; an empty Optional means logged out.
   */
  private final BehaviorSubject<Optional<User>> user = BehaviorSubject.create();

  @SuppressLint("CheckResult")
  public CurrentUser(final @NonNull StringPreferenceType accessTokenPreference,
                     final @NonNull StringPreferenceType refreshTokenPreference,
                     final @NonNull Gson gson,
                     final @NonNull StringPreferenceType userPreference) {
    this.accessTokenPreference = accessTokenPreference;
    this.refreshTokenPreference = refreshTokenPreference;
    this.userPreference = userPreference;

    // Persist every present user after the initial value loaded from preferences.
    user
        .skip(1)
        .filter(Optional::isPresent)
        .subscribe(u -> userPreference.set(gson.toJson(u.get(), User.class)));

    // The subscription is made before this first value, so skip(1) drops exactly this load and the
    // stored JSON is not written back. An unset preference makes get return null, Gson turns that
    // into a null User, and Optional.of turns it into empty.
    user.onNext(Optional.of(gson.fromJson(userPreference.get(), User.class)));
  }

  @Override
  public @Nullable User getUser() {
    // Returns null while logged out, because get() of the empty Optional returns null.
    return user.getValue().get();
  }

  @Override
  public @Nullable String getAccessToken() {
    return accessTokenPreference.get();
  }

  @Override
  public @Nullable String getRefreshToken() {
    return refreshTokenPreference.get();
  }

  @Override
  public void refresh(final @NonNull User freshUser) {
    user.onNext(Optional.of(freshUser));
  }

  @Override
  public void login(final @NonNull User newUser, final @NonNull String accessToken,
                    final @NonNull String refreshToken) {
    Timber.d("Login user %s", newUser.getUserId());
    // The tokens are stored before the user is emitted, so a subscriber reacting to the login
    // already finds them.
    accessTokenPreference.set(accessToken);
    refreshTokenPreference.set(refreshToken);
    user.onNext(Optional.of(newUser));
  }

  @Override
  public void logout() {
    Timber.d("Logout current user");
    // The preference is deleted here directly, because the empty value emitted below is filtered
    // out by the persisting subscription.
    userPreference.delete();
    accessTokenPreference.delete();
    refreshTokenPreference.delete();
    user.onNext(Optional.empty());
  }

  @Override
  public @NonNull Observable<User> observable() {
    // Being backed by a BehaviorSubject, a new subscriber first receives the current user, if one
    // is held.
    return user.filter(Optional::isPresent).map(Optional::get);
  }
}
