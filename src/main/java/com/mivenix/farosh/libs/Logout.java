/*
 * Runs the two steps of a logout in order. First it clears every cookie in the CookieManager's
 * store, then it tells CurrentUserType to forget the user and tokens.
 */
package com.mivenix.farosh.libs;

import androidx.annotation.NonNull;

import java.net.CookieManager;

/**
 * Ends the session: drops the cookies the HTTP client keeps and the stored user and tokens.
 */
public final class Logout {
  private final CookieManager cookieManager;
  private final CurrentUserType currentUser;

  public Logout(final @NonNull CookieManager cookieManager, final @NonNull CurrentUserType currentUser) {
    this.cookieManager = cookieManager;
    this.currentUser = currentUser;
  }

  public void execute() {
    // removeAll clears the cookies of every host in the store, not only those of one server.
    cookieManager.getCookieStore().removeAll();
    currentUser.logout();
  }
}
