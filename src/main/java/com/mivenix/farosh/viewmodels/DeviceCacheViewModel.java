/*
 * Runs the device cache screen over MQTT. inquiryCache, startSync and startDelete each build an
 * MqttEvent and publish its JSON through the MqttManager singleton. Replies arrive separately
 * through deliverRecordEvent and are parsed with the environment's Gson into the cache list or
 * status outputs, so the activity must forward incoming MQTT events for results to appear. The
 * ViewModel also implements the adapter delegate and republishes check events unchanged through
 * notifyDelegateOfCheck. Every subject is a PublishSubject, so anything emitted before the view
 * subscribes is lost.
 */
package com.mivenix.farosh.viewmodels;

import android.annotation.SuppressLint;
import android.util.Pair;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mivenix.farosh.libs.ActivityViewModel;
import com.mivenix.farosh.libs.Environment;
import com.mivenix.farosh.libs.rx.Optional;
import com.mivenix.farosh.models.CacheInfo;
import com.mivenix.farosh.models.DeviceCache;
import com.mivenix.farosh.services.mqtt.MqttManager;
import com.mivenix.farosh.services.mqtt.modles.MqttEvent;
import com.mivenix.farosh.ui.activities.DeviceCacheActivity;
import com.mivenix.farosh.ui.adapters.DeviceCacheAdapter;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

import java.lang.reflect.Type;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

public interface DeviceCacheViewModel {

    interface Inputs extends DeviceCacheAdapter.Delegate {

        void deliverRecordEvent(final MqttEvent event);

        void startSync(List<DeviceCache> caches);

        void startDelete(List<DeviceCache> caches);

        void inquiryCache();
    }

    interface Outputs {
        Observable<Pair<DeviceCache, Boolean>> notifyDelegateOfCheck();

        Observable<List<DeviceCache>> cacheListObtained();

        Observable<CacheInfo> notifyDataChanged();
    }

    final class ViewModel extends ActivityViewModel<DeviceCacheActivity> implements Inputs, Outputs {

        private final PublishSubject<DeviceCache> cacheClicked = PublishSubject.create();
        private final PublishSubject<Pair<DeviceCache, Boolean>> cacheChecked = PublishSubject.create();

        private Queue<DeviceCache> caches = new LinkedList<>();

        private final PublishSubject<MqttEvent> deliverRecordEvent = PublishSubject.create();
        private final PublishSubject<List<DeviceCache>> cacheListObtained = PublishSubject.create();
        private final PublishSubject<List<DeviceCache>> cachesToSync = PublishSubject.create();
        private final PublishSubject<List<DeviceCache>> cachesToDelete = PublishSubject.create();
        private final PublishSubject<CacheInfo> notifyDataChanged = PublishSubject.create();
        private final PublishSubject<Optional> inquiryCache = PublishSubject.create();

        public final Outputs outputs = this;
        public final Inputs inputs = this;

        private final Gson gson;

        @SuppressLint("CheckResult")
        public ViewModel(@NonNull Environment environment) {
            super(environment);

            gson = environment.gson();

            // No payload is passed here: assembleCacheInquiry fills the event. The list answer
            // comes back later as a "file_inquiry_res" event.
            inquiryCache
                    .subscribe(optional -> {
                        MqttEvent event = new MqttEvent();
                        event.assembleCacheInquiry();
                        MqttManager.getInstance().publishMessage(event.toJson());
                    });

            deliverRecordEvent
                    .subscribe(this::respondRecordEvent);

            // The list is passed as given to assembleCacheSync, so the caller decides which caches
            // are included. Status replies later arrive as "file_operation_status" events.
            cachesToSync
                    .subscribe(cacheList -> {
                        MqttEvent event = new MqttEvent();
                        event.assembleCacheSync(cacheList);
                        MqttManager.getInstance().publishMessage(event.toJson());
                    });

            // Publishes a delete request for the given caches. The "file_delete_res" reply is
            // matched in respondRecordEvent but produces no output.
            cachesToDelete
                    .subscribe(cacheList -> {
                        MqttEvent event = new MqttEvent();
                        event.assembleCacheDelete(cacheList);

                        MqttManager.getInstance().publishMessage(event.toJson());
                    });
        }

        /**
         * Dispatches on cmd, then on type, and any unmatched value falls through without emitting.
         * getCmd(), and getType() for "pass_through" events, must be non-null, because switching
         * on a null String throws NullPointerException.
         */
        private void respondRecordEvent(final MqttEvent event) {
            switch (event.getCmd()) {
                case "pass_through":
                    switch (event.getType()) {
                        case "file_inquiry_res":
                            // The TypeToken preserves the List<DeviceCache> element type so that
                            // Gson builds DeviceCache objects. For example, a JSON array of two
                            // entries yields a two-element list sent to cacheListObtained.
                            Type type = new TypeToken<List<DeviceCache>>() {
                            }.getType();
                            List<DeviceCache> result = gson.fromJson(event.getData(), type);
                            cacheListObtained.onNext(result);
                            break;
                        case "file_delete_res":

                            break;
                        case "file_operation_status":
                            Type typeCacheInfo = new TypeToken<CacheInfo>() {
                            }.getType();
                            // Each status message is parsed into one CacheInfo and forwarded
                            // immediately through notifyDataChanged.
                            CacheInfo cacheInfo = gson.fromJson(event.getData(), typeCacheInfo);
                            notifyDataChanged.onNext(cacheInfo);
                            break;
                    }
                    break;
                // Voice upload events are matched here but produce no output.
                case "voice_upload":

                    break;
            }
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

        @Override
        public Observable<List<DeviceCache>> cacheListObtained() {
            return this.cacheListObtained;
        }

        @Override
        public Observable<CacheInfo> notifyDataChanged() {
            return this.notifyDataChanged;
        }

        @Override
        public void deliverRecordEvent(MqttEvent event) {
            this.deliverRecordEvent.onNext(event);
        }

        @Override
        public void startSync(List<DeviceCache> caches) {
            this.cachesToSync.onNext(caches);
        }

        @Override
        public void startDelete(List<DeviceCache> caches) {
            this.cachesToDelete.onNext(caches);
        }

        @Override
        public void inquiryCache() {
            // Optional.empty() serves as a payload-free trigger, because RxJava 2 does not allow
            // null items.
            this.inquiryCache.onNext(Optional.empty());
        }

    }
}
