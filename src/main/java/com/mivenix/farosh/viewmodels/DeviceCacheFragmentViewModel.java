/*
 * Relays check events from the device cache list adapter to the fragment. The ViewModel implements
 * DeviceCacheAdapter.Delegate as its Inputs and republishes each checked pair unchanged through
 * notifyDelegateOfCheck.
 */
package com.mivenix.farosh.viewmodels;

import android.annotation.SuppressLint;
import android.util.Pair;

import androidx.annotation.NonNull;

import com.mivenix.farosh.libs.Environment;
import com.mivenix.farosh.libs.FragmentViewModel;
import com.mivenix.farosh.models.DeviceCache;
import com.mivenix.farosh.ui.adapters.DeviceCacheAdapter;
import com.mivenix.farosh.ui.fragments.DeviceCacheFragment;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

public interface DeviceCacheFragmentViewModel {

    /**
     * Extending the adapter delegate lets the adapter call viewHolderClicked and viewHolderChecked
     * directly on this view model.
     */
    interface Inputs extends DeviceCacheAdapter.Delegate {

    }

    interface Outputs {
        Observable<Pair<DeviceCache, Boolean>> notifyDelegateOfCheck();
    }

    final class ViewModel extends FragmentViewModel<DeviceCacheFragment> implements Inputs, Outputs {

        private final PublishSubject<DeviceCache> cacheClicked = PublishSubject.create();

        /**
         * A PublishSubject does not replay, so the fragment must subscribe to
         * notifyDelegateOfCheck before checks happen, or those events are lost.
         */
        private final PublishSubject<Pair<DeviceCache, Boolean>> cacheChecked = PublishSubject.create();

        public final Outputs outputs = this;
        public final Inputs inputs = this;

        @SuppressLint("CheckResult")
        public ViewModel(final @NonNull Environment environment) {
            super(environment);
        }

        @Override
        public void viewHolderClicked(DeviceCache cache) {
            this.cacheClicked.onNext(cache);
        }

        @Override
        public void viewHolderChecked(Pair<DeviceCache, Boolean> pair) {
            this.cacheChecked.onNext(pair);
        }

        @Override
        public Observable<Pair<DeviceCache, Boolean>> notifyDelegateOfCheck() {
            return this.cacheChecked;
        }
    }
}
