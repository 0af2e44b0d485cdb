/*
 * Declares a single source of fragment lifecycle events as an Observable.
 */
package com.mivenix.farosh.libs;

import com.trello.rxlifecycle2.android.FragmentEvent;

import io.reactivex.Observable;

public interface FragmentLifecycleType {
  Observable<FragmentEvent> lifecycle();
}
