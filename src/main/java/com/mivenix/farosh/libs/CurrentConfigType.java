/*
 * Declares the contract for the current Config: a stream of values, a direct read, updates through
 * refresh or login, and logout.
 */
package com.mivenix.farosh.libs;

import androidx.annotation.NonNull;

import io.reactivex.Observable;

public abstract class CurrentConfigType {
  public abstract @NonNull Observable<Config> observable();
  @Deprecated
  public abstract Config getConfig();

  public abstract void refresh(@NonNull Config reConfig);
  public abstract void login(@NonNull Config config);
  public abstract void logout();
}
