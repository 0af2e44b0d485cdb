/*
 * Drives the countdown shown after a device is bound. Each startCountDown call starts a fresh
 * count from 5 to 0, one value per second, and replaces any count already running.
 */
package com.mivenix.farosh.viewmodels;

import androidx.annotation.NonNull;

import com.mivenix.farosh.libs.Environment;
import com.mivenix.farosh.libs.FragmentViewModel;
import com.mivenix.farosh.libs.rx.Optional;
import com.mivenix.farosh.ui.fragments.DeviceBindSuccessFragment;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

import java.util.concurrent.TimeUnit;

public interface BindSuccessViewModel {


    interface Inputs {
        /**
         * 开始倒计时
         */
        void startCountDown();
    }

    interface Outputs {
        /**
         * 倒计时 5 - 0秒
         */
        Observable<Long> countDown();
    }

    final class ViewModel extends FragmentViewModel<DeviceBindSuccessFragment> implements BindSuccessViewModel.Inputs, BindSuccessViewModel.Outputs {

        public ViewModel(@NonNull Environment environment) {
            super(environment);
            // interval emits 0 at once, then 1, 2 and so on every second. 5 - i turns that into 5,
            // 4 … 0, -1, and the filter drops the negatives, so 0 is the last value, about five
            // seconds in. The timer keeps ticking until the next start or the end of the
            // lifecycle.
            startCountDown.switchMap(__ -> Observable.interval(0, 1000, TimeUnit.MILLISECONDS))
                    .map(i -> 5 - i)
                    .filter(i -> i >= 0)
                    .compose(bindToLifecycle())
                    .subscribe(countDown);
        }

        ////////输入/////////////////////
        public final BindSuccessViewModel.Inputs inputs = this;
        /**
         * Field initializers run before the constructor body, so this subject and countDown
         * already exist when the chain above is built.
         */
        private final PublishSubject<Optional> startCountDown = PublishSubject.create();

        @Override
        public void startCountDown() {
            startCountDown.onNext(Optional.empty());
        }


        //////////输出//////////////////////
        private final PublishSubject<Long> countDown = PublishSubject.create();
        public final BindSuccessViewModel.Outputs outPuts = this;

        @Override
        public Observable<Long> countDown() {
            return countDown;
        }
    }


}
