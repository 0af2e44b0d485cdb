/*
 * Runs a thirty-second countdown for the device waiting fragment. startCountDown pushes a trigger,
 * the chain built in the constructor turns it into one tick per second, and countDown emits the
 * seconds left to subscribers.
 */
package com.mivenix.farosh.viewmodels;

import androidx.annotation.NonNull;

import com.mivenix.farosh.libs.Environment;
import com.mivenix.farosh.libs.FragmentViewModel;
import com.mivenix.farosh.libs.rx.Optional;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

import java.util.concurrent.TimeUnit;

public interface MivenixDeviceWaitingViewModel {

  interface Inputs {

    void startCountDown();
  }

  interface Outputs {

    Observable<Long> countDown();
  }

  final class ViewModel extends FragmentViewModel implements Inputs, Outputs {

    public ViewModel(@NonNull final Environment environment) {
      super(environment);
      // interval emits 0, 1, 2, and so on, the first at once and then one each second. 30 - tick
      // gives 30 down to 0, and the filter drops the negatives, so 31 values arrive over thirty
      // seconds. A new trigger makes switchMap drop the old timer and start again from 30.
      this.startCountDown
          .switchMap(it -> Observable
              .interval(0, 1000, TimeUnit.MILLISECONDS))
          .map(it -> 30L - it)
          .filter(it -> it >= 0)
          .compose(bindToLifecycle())
          .subscribe(this.countDown);

    }

    final Inputs inputs = this;
    final Outputs outPuts = this;
    /**
     * Instance field initializers run after super(...) and before the rest of the constructor
     * body, so this subject already exists when the chain above subscribes to it.
     */
    private final PublishSubject<Optional> startCountDown = PublishSubject.create();

    private final PublishSubject<Long> countDown = PublishSubject.create();


    @Override
    public void startCountDown() {
      this.startCountDown.onNext(Optional.empty());

    }

    @Override
    public Observable<Long> countDown() {
      return this.countDown;
    }
  }

}
