/*
 * Turns clicks from the device cache list adapter into two item streams for the screen. The
 * adapter calls the Inputs delegate methods on this view model, each call pushes the tapped
 * DeviceCache into a PublishSubject, and the activity subscribes through the Outputs methods. The
 * subjects do not replay, so a subscriber only sees clicks made after it subscribed.
 */
package com.mivenix.farosh.viewmodels;

import android.util.Pair;

import androidx.annotation.NonNull;

import com.mivenix.farosh.libs.ActivityViewModel;
import com.mivenix.farosh.libs.Environment;
import com.mivenix.farosh.models.DeviceCache;
import com.mivenix.farosh.ui.activities.MivenixCacheActivity;
import com.mivenix.farosh.ui.adapters.DeviceCacheAdapter;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

public interface MivenixCacheViewModel {

  interface Inputs extends DeviceCacheAdapter.Delegate {
  }

  interface Outputs {

    /**
     * 点击的节点
     */
    Observable<DeviceCache> notifyCacheClicked();

    /**
     * 选中的节点
     */
    Observable<DeviceCache> notifyCacheCheckClicked();
  }

  final class ViewModel extends ActivityViewModel<MivenixCacheActivity> implements Inputs, Outputs {

    public ViewModel(@NonNull final Environment environment) {
      super(environment);

    }

    /**
     * One subject per gesture keeps row taps and checkbox toggles apart, even when both carry the
     * same item.
     */
    private final PublishSubject<DeviceCache> cacheClicked = PublishSubject.create();
    private final PublishSubject<DeviceCache> cacheCheckClicked = PublishSubject.create();

    public final Outputs outputs = this;
    public final Inputs inputs = this;

    @Override
    public void viewHolderClicked(final DeviceCache data) {
      cacheClicked.onNext(data);
    }

    @Override
    public void viewHolderChecked(final Pair<DeviceCache, Boolean> data) {
      // Only the item is forwarded and the Boolean in the pair is not, so checking and unchecking
      // the same row emit the same value.
      cacheCheckClicked.onNext(data.first);
    }

    @Override
    public Observable<DeviceCache> notifyCacheClicked() {
      return cacheClicked;
    }

    @Override
    public Observable<DeviceCache> notifyCacheCheckClicked() {
      return cacheCheckClicked;
    }
  }
}
