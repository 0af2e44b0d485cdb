/*
 * Handles the wifi list screen. Taps coming from the adapter delegate are relayed unchanged as
 * notifyDelegateOfClick. A device's reply to adding a network is parsed, and on success its SSID
 * is saved into the app config. The config is cached from the first value of currentConfig.
 * saveWifiName writes into that cached object and then refreshes currentConfig, so the steps
 * depend on the cache having been filled first.
 */
package com.mivenix.farosh.viewmodels;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.mivenix.farosh.libs.ActivityViewModel;
import com.mivenix.farosh.libs.Config;
import com.mivenix.farosh.libs.CurrentConfigType;
import com.mivenix.farosh.libs.Environment;
import com.mivenix.farosh.libs.rx.transformers.Transformers;
import com.mivenix.farosh.libs.utils.ObjectUtils;
import com.mivenix.farosh.models.Wifi;
import com.mivenix.farosh.models.device.WifiAdd;
import com.mivenix.farosh.ui.activities.ScanWifiActivity;
import com.mivenix.farosh.ui.adapters.ScanWifiAdapter;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

/**
 * ViewModel interface
 */
public interface ScanWifiViewModel {

    /**
     * ViewModel inputs
     */
    interface Inputs extends ScanWifiAdapter.Delegate{
        /**
         * 在SSID保存至设备
         */
        void addWifiResult(String string);

        /**
         * Emits after addWifiResult returns SUCCESS
         * to save wifi name to config
         */
        void saveWifiName(String wifiName);
    }

    /**
     * ViewModel outputs
     */
    interface Outputs {
        Observable<Wifi> notifyDelegateOfClick();
    }

    /**
     * ViewModel implementation
     */
    final class ViewModel extends ActivityViewModel<ScanWifiActivity> implements ScanWifiViewModel.Inputs, ScanWifiViewModel.Outputs {
        private final CurrentConfigType currentConfig;
        /**
         * Holds the one Config instance that saveWifiName mutates; it is set once and never
         * replaced.
         */
        private Config config;
        private final Gson gson;
        private final PublishSubject<Wifi> wifiInfo = PublishSubject.create();
        private final PublishSubject<String> saveWifiName = PublishSubject.create();
        private final PublishSubject<String> addWifiResult = PublishSubject.create();

        public final Outputs outputs = this;
        public final Inputs inputs = this;


        public ViewModel(@NonNull Environment environment) {
            super(environment);

            currentConfig = environment.currentConfig();
            gson = environment.gson();

            // take(1) runs before filter. If the first emitted config is null, nothing is cached
            // and no later config is read, and saveWifiName relies on this cache.
            currentConfig.observable()
                    .take(1)
                    .filter(ObjectUtils::isNotNull)
                    .subscribe(config -> this.config = config);

            // The cached Config is changed in place, then refresh hands that same object back to
            // currentConfig so its subscribers see the new wifi name.
            saveWifiName.subscribe(wifiName -> {
                config.setWifiName(wifiName);
                //更新配置
                currentConfig.refresh(config);
            });


            // The result must be JSON with a result field of exactly "success" (case-sensitive); a
            // reply without it, or one that is not JSON, is skipped.
            addWifiResult.flatMap(res -> Observable.fromCallable(() -> gson.fromJson(res, WifiAdd.class))
                    .compose(Transformers.neverError()))
                    .filter(res -> "success".equals(res.getResult()))
                    .subscribe(res -> saveWifiName.onNext(res.getSsid()));
        }

        /**
         * Implements ScanWifiAdapter.Delegate. notifyDelegateOfClick returns this same subject, so
         * each tapped Wifi passes straight through to the activity.
         */
        @Override
        public void viewHolderClicked(Wifi wifiInfo) {
            this.wifiInfo.onNext(wifiInfo);
        }

        @Override
        public Observable<Wifi> notifyDelegateOfClick() {
            return wifiInfo;
        }

        @Override
        public void addWifiResult(String string) {
            addWifiResult.onNext(string);
        }

        @Override
        public void saveWifiName(String wifiName) {
            // Also callable directly by the view, which saves the name without going through the
            // success check in addWifiResult.
            saveWifiName.onNext(wifiName);
        }
    }
}
