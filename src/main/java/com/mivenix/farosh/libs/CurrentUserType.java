/*
 * Declares how the current User and its access and refresh tokens are read and changed, with the
 * storage and the user stream left to subclasses. The concrete helpers below build only on getUser
 * and observable, so every subclass gets them without overriding anything.
 */
package com.mivenix.farosh.libs;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mivenix.farosh.libs.utils.ObjectUtils;
import com.mivenix.farosh.models.User;

import io.reactivex.Observable;

public abstract class CurrentUserType {
  @Deprecated
  public abstract @Nullable
  User getUser();
  public abstract @Nullable String getAccessToken();
  public abstract @Nullable String getRefreshToken();
  public abstract void refresh(@NonNull User user);

  public abstract void login(
          @NonNull User user, @NonNull String accessToken, @NonNull String refreshToken);

  public abstract void logout();

  public abstract @NonNull
  Observable<User> observable();

  @Deprecated
  public boolean exists() {
    // True exactly when getUser returns a non-null User.
    return getUser() != null;
  }

  public @NonNull Observable<Boolean> isLoggedIn() {
    // Maps each emission of observable to a boolean; loggedInUser and loggedOutUser filter that
    // same stream instead of mapping it.
    return observable().map(ObjectUtils::isNotNull);
  }

  public @NonNull Observable<User> loggedInUser() {
    return observable().filter(ObjectUtils::isNotNull);
  }

  public @NonNull Observable<User> loggedOutUser() {
    return observable().filter(ObjectUtils::isNull);
  }
}
