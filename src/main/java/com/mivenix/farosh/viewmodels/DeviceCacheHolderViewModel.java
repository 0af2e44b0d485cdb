/*
 * Drives a single cache row. configureWith pushes a DeviceCache into the cache subject, and
 * constructor subscriptions fan it out into separate title, checked, user id, total length and
 * duration streams. Click and check inputs are joined with the cache stream through
 * Transformers.takeWhen and takePairWhen to produce the delegate notifications. All subjects are
 * PublishSubjects, so the view must subscribe before configureWith or it misses that row's values.
 */
package com.mivenix.farosh.viewmodels;

import android.annotation.SuppressLint;
import android.util.Pair;

import androidx.annotation.NonNull;

import com.mivenix.farosh.libs.ActivityViewModel;
import com.mivenix.farosh.libs.Environment;
import com.mivenix.farosh.libs.rx.Optional;
import com.mivenix.farosh.libs.rx.transformers.Transformers;
import com.mivenix.farosh.models.DeviceCache;
import com.mivenix.farosh.ui.viewholders.DeviceCacheViewHolder;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

public interface DeviceCacheHolderViewModel {

    interface Inputs {

        /**
         * Call when setting item data.
         */
        void configureWith(DeviceCache cache);

        /**
         * Call when item is clicked.
         */
        void onItemClick();

        void onItemCheck(final Boolean checked);

    }

    interface Outputs {

        Observable<DeviceCache> cacheTitle();

        Observable<Long> cacheUserId();

        Observable<Long> cacheTotalLength();

        Observable<Long> cacheDuration();

        Observable<DeviceCache> cacheDesc();

        Observable<Boolean> cacheCheck();

        /**
         * Emits the cache when the item is clicked.
         */
        Observable<DeviceCache> notifyDelegateOfItemClick();

        Observable<Pair<DeviceCache, Boolean>> notifyDelegateOfItemChecked();
    }

    final class ViewModel extends ActivityViewModel<DeviceCacheViewHolder> implements Inputs, Outputs {

        /**
         * Source for every per-field output and for cacheDesc(), which returns this subject itself
         * rather than a derived one.
         */
        private final PublishSubject<DeviceCache> cache = PublishSubject.create();

        private final PublishSubject<DeviceCache> cacheTitle = PublishSubject.create();
        private final PublishSubject<Boolean> cacheCheck = PublishSubject.create();
        private final PublishSubject<Long> cacheUserId = PublishSubject.create();
        private final PublishSubject<Long> cacheTotalLength = PublishSubject.create();
        private final PublishSubject<Long> cacheDuration = PublishSubject.create();
        /**
         * Carries no data: Optional.empty() is emitted purely as a click signal, because RxJava 2
         * forbids null items.
         */
        private final PublishSubject<Optional> itemClicked = PublishSubject.create();
        private final PublishSubject<Boolean> itemChecked = PublishSubject.create();

        public final Outputs outputs = this;
        public final Inputs inputs = this;

        private final Observable<DeviceCache> notifyDelegateOfItemClick;
        private final Observable<Pair<DeviceCache, Boolean>> notifyDelegateOfItemCheck;

        @SuppressLint("CheckResult")
        public ViewModel(final @NonNull Environment environment) {
            super(environment);

            // These subscriptions are created in the constructor, before any configureWith call,
            // so each configured cache reaches every derived subject. For example, a cache with
            // userId 5 and duration 30 emits 5 on cacheUserId and 30 on cacheDuration.
            this.cache.subscribe(this.cacheTitle::onNext);

            this.cache.map(DeviceCache::isChecked)
                    .subscribe(this.cacheCheck::onNext);
            this.cache.map(DeviceCache::getUserId)
                    .subscribe(this.cacheUserId::onNext);
            this.cache.map(DeviceCache::getTotalFileLength)
                    .subscribe(this.cacheTotalLength::onNext);
            this.cache.map(DeviceCache::getDuration)
                    .subscribe(this.cacheDuration::onNext);

            notifyDelegateOfItemClick = this.cache
                    .compose(Transformers.takeWhen(this.itemClicked));
            // takePairWhen pairs the cache with the Boolean from onItemCheck, giving for example
            // (cache, true) after onItemCheck(true).
            notifyDelegateOfItemCheck = this.cache
                    .compose(Transformers.takePairWhen(this.itemChecked));
        }

        @Override
        public void configureWith(final DeviceCache cache) {
            // Null caches are dropped, because RxJava 2 subjects reject null items. No derived
            // subject emits in that case, so the row's bound values stay as they were.
            if (cache != null) {
                this.cache.onNext(cache);
            }
        }

        @Override
        public void onItemClick() {
            this.itemClicked.onNext(Optional.empty());
        }

        @Override
        public void onItemCheck(Boolean checked) {
            this.itemChecked.onNext(checked);
        }

        @Override
        public Observable<DeviceCache> notifyDelegateOfItemClick() {
            return notifyDelegateOfItemClick;
        }

        @Override
        public Observable<Pair<DeviceCache, Boolean>> notifyDelegateOfItemChecked() {
            return notifyDelegateOfItemCheck;
        }

        @Override
        public Observable<DeviceCache> cacheTitle() {
            return this.cacheTitle;
        }

        @Override
        public Observable<DeviceCache> cacheDesc() {
            return this.cache;
        }

        @Override
        public Observable<Boolean> cacheCheck() {
            return this.cacheCheck;
        }

        @Override
        public Observable<Long> cacheUserId() {
            return this.cacheUserId;
        }

        @Override
        public Observable<Long> cacheTotalLength() {
            return this.cacheTotalLength;
        }

        @Override
        public Observable<Long> cacheDuration() {
            return this.cacheDuration;
        }
    }
}
