package com.mivenix.farosh.libs;

import com.trello.rxlifecycle2.android.ActivityEvent;

import io.reactivex.Observable;

/**
 * Represents an Activity that provides an {@link Observable} for its lifecycle events.
 */
public interface ActivityLifecycleType {
  /**
   * Emits the activity's lifecycle events as they happen.
   */
  Observable<ActivityEvent> lifecycle();
}
